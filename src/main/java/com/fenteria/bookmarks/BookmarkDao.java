package com.fenteria.bookmarks;

import com.fenteria.db.SyncDao;

import java.util.List;

/**
 * Bookmark storage on table bm: the reader's bookmark list, saves and deletes, and the rows
 * BookmarkSyncer pushes and merges.
 */
public interface BookmarkDao extends SyncDao {
    List<BookmarkVO> getBookmarks(String bookId);
    List<BookmarkVO> getAllBookmarks();
    void save(BookmarkVO bookmark, boolean shouldSync);
    void insertBookmarks(List<BookmarkVO> bookmarks, boolean shouldSync);
    void deleteById(long rowId);
    void deleteByIds(List<Long> rowIds);
}
