/*
 * Column names for the bookmark table "bm"; the sync and deleted columns and their values come
 * from SyncColumns, whose values createBookmarkTable uses as defaults.
 */
package com.fenteria.db;

import android.provider.BaseColumns;

public interface BookmarkColumns extends SyncColumns {
    String ROW_ID_COLUMN = BaseColumns._ID;
    String BOOKMARK_TABLE = "bm";
    String BOOK_ID_COLUMN = "b_i";
    String BOOKMARK_BOOK_UID_COLUMN = "bid";
    String BOOKMARK_NAME_COLUMN = "bn";
    String CHAPTER_COLUMN = "c";
    String STATE_COLUMN = "s";
    String POSITION_INDEX_COLUMN = "c_i";
}
