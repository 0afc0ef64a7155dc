/*
 * Maps BookmarkVO objects to rows of the bookmark table and back. Reads go through queryWhere,
 * which turns each row into a value with fromCursor, sync and deleted flags included. Writes set
 * the sync column from the caller's shouldSync flag. Each public call pairs openDatabase with
 * closeDatabase in a finally block, so the database handle is released even when a query or insert
 * throws.
 */
package com.fenteria.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenteria.db.BaseSyncDao;
import com.fenteria.db.BookmarkColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the "bm" table and gives the base DAO "_id" as its key column.
 */
public class BookmarkDaoImpl extends BaseSyncDao implements BookmarkDao {

    public BookmarkDaoImpl(Context context) {
        // The base DAO receives the table and key column here and uses them for the sync
        // operations it provides.
        super(context, BookmarkColumns.BOOKMARK_TABLE, BookmarkColumns.ROW_ID_COLUMN);
    }

    /**
     * A null whereClause with null args selects every row.
     */
    private List<BookmarkVO> queryWhere(String whereClause, String[] whereArgs) {
        List<BookmarkVO> results = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        try {
            // Rows come back ordered by row id, so the list follows the order in which the rows
            // were inserted.
            Cursor cursor = db.query(BookmarkColumns.BOOKMARK_TABLE, null, whereClause, whereArgs,
                    null, null, BookmarkColumns.ROW_ID_COLUMN);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    results.add(fromCursor(cursor));
                }
                cursor.close();
            }
        } finally {
            closeDatabase();
        }
        return results;
    }

    /**
     * The book's bookmarks that are not flagged deleted.
     */
    @Override
    public List<BookmarkVO> getBookmarks(String bookId) {
        // The deleted flag is passed as a bound string argument next to the book id. A row flagged
        // deleted is kept in the table but left out of this list.
        return queryWhere(BookmarkColumns.BOOK_ID_COLUMN + " = ? AND " + BookmarkColumns.DELETED_COLUMN + " = ?",
                new String[]{bookId, String.valueOf(BookmarkColumns.NOT_DELETED_VALUE)});
    }

    /**
     * Every row, deleted or not, so a sync does not bring back a bookmark whose delete is pending.
     */
    @Override
    public List<BookmarkVO> getAllBookmarks() {
        return queryWhere(null, null);
    }

    @Override
    public void save(BookmarkVO bookmark, boolean shouldSync) {
        // A single save goes through the batch path, so it gets the same transaction and sync
        // marking.
        insertBookmarks(Collections.singletonList(bookmark), shouldSync);
    }

    /**
     * shouldSync false marks the rows synced (they came from the server).
     */
    @Override
    public void insertBookmarks(List<BookmarkVO> bookmarks, boolean shouldSync) {
        SQLiteDatabase db = openDatabase();
        // All inserts share one transaction. If any step throws before setTransactionSuccessful,
        // endTransaction rolls back every row of the batch. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (BookmarkVO bookmark : bookmarks) {
                ContentValues values = new ContentValues();
                values.put(BookmarkColumns.BOOKMARK_BOOK_UID_COLUMN, bookmark.bookmarkId);
                values.put(BookmarkColumns.BOOK_ID_COLUMN, bookmark.bookId);
                values.put(BookmarkColumns.BOOKMARK_NAME_COLUMN, bookmark.bookmarkName);
                values.put(BookmarkColumns.CHAPTER_COLUMN, bookmark.chapterNo);
                values.put(BookmarkColumns.STATE_COLUMN, bookmark.scrollPercent);
                values.put(BookmarkColumns.POSITION_INDEX_COLUMN, bookmark.childIndex);
                // true gives PENDING_VALUE, so fromCursor later reports shouldSync true. false
                // gives SYNCED_VALUE.
                values.put(BookmarkColumns.SYNC_COLUMN, shouldSync ? BookmarkColumns.PENDING_VALUE : BookmarkColumns.SYNCED_VALUE);
                db.insert(BookmarkColumns.BOOKMARK_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction must come before closeDatabase so that the commit or rollback happens
            // on an open handle.
            db.endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void deleteById(long rowId) {
        SQLiteDatabase db = openDatabase();
        try {
            // Removes the row itself rather than setting the deleted flag, so nothing is left for
            // a later sync to see.
            db.delete(BookmarkColumns.BOOKMARK_TABLE, BookmarkColumns.ROW_ID_COLUMN + " = ?",
                    new String[]{String.valueOf(rowId)});
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteByIds(List<Long> rowIds) {
        // Each id opens and closes the database separately, with no shared transaction. If one
        // call throws, the earlier rows stay deleted.
        for (Long rowId : rowIds) {
            deleteById(rowId);
        }
    }

    @Override
    public BookmarkVO fromCursor(Cursor cursor) {
        BookmarkVO bookmark = new BookmarkVO(
                cursor.getLong(cursor.getColumnIndexOrThrow(BookmarkColumns.ROW_ID_COLUMN)),
                cursor.getString(cursor.getColumnIndexOrThrow(BookmarkColumns.BOOK_ID_COLUMN)),
                cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkColumns.CHAPTER_COLUMN)),
                cursor.getFloat(cursor.getColumnIndexOrThrow(BookmarkColumns.STATE_COLUMN)),
                cursor.getString(cursor.getColumnIndexOrThrow(BookmarkColumns.BOOKMARK_BOOK_UID_COLUMN)),
                cursor.getString(cursor.getColumnIndexOrThrow(BookmarkColumns.BOOKMARK_NAME_COLUMN)),
                cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkColumns.POSITION_INDEX_COLUMN)));
        // The sync column becomes a boolean: only PENDING_VALUE counts as needing a sync.
        bookmark.setShouldSync(cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkColumns.SYNC_COLUMN)) == BookmarkColumns.PENDING_VALUE);
        // Only DELETED_VALUE counts as deleted. This is how getAllBookmarks callers can tell which
        // returned rows are flagged deleted.
        bookmark.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkColumns.DELETED_COLUMN)) == BookmarkColumns.DELETED_VALUE);
        return bookmark;
    }
}
