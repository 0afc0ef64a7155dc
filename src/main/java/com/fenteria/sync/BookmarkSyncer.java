/*
 * Two-way bookmark sync between BookmarkDao and the backend. sync pushes up to 50 deleted rows,
 * then up to 50 unsynced rows, then fetches the server list only when the account's bookmark
 * change time is positive and differs from the stored one. Push and fetch results arrive through
 * listeners, which change local rows through the bookmarkDao field set at the start of sync. A
 * fetch inserts server bookmarks whose id is missing locally and removes local rows whose id the
 * server lacks, unless their shouldSync flag is set.
 */
package com.fenteria.sync;

import android.content.Context;
import android.util.Log;

import bookmarkstore.BookmarkListener;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.AccountConfig;
import com.fenteria.backend.domain.Bookmark;
import com.fenteria.bookmarks.BookmarkDao;
import com.fenteria.bookmarks.BookmarkDaoImpl;
import com.fenteria.bookmarks.BookmarkVO;

import java.util.ArrayList;
import java.util.List;

public class BookmarkSyncer extends SyncPreferences implements Syncer {

  private static final String TAG = "c";
  private static final String BOOKMARKS_TIME_KEY = "la_bo_mo_tm";
  /**
   * Rows beyond the first 50 of each kind wait for a later sync.
   */
  private static final Integer BATCH_SIZE = 50;


  /**
   * Read by the listener callbacks, so each sync assigns it before any push or fetch.
   */
  BookmarkDao bookmarkDao;

  public BookmarkSyncer() {
  }

  @Override
  public boolean sync(Context context) {
    AccountConfig accountConfig;
    try {
      bookmarkDao = new BookmarkDaoImpl(context);
      // A null config throws at the change-time check, after both pushes, and the catch turns that
      // into false.
      accountConfig = BackendClient.loadAccountConfig();
      // Push deleted bookmarks first
      List<SyncData> deletedBookmarks = bookmarkDao.getDeleted(BATCH_SIZE);
      if (deletedBookmarks.size() > 0) {
        pushDeletedBookmarks(deletedBookmarks);
      }

      // Then push the unsynced bookmarks
      List<SyncData> unSyncedBookmarks = bookmarkDao.getUnsynced(BATCH_SIZE);
      if (unSyncedBookmarks.size() > 0) {
        pushUnsyncedBookmarks(unSyncedBookmarks);
      }

      // Nothing stored reads as 0, so a server time of 1700 triggers a fetch, while a server time
      // of 0 never does.
      long lastSyncTime = getPreferenceLong(context, BOOKMARKS_TIME_KEY);
      // The server time is stored once the fetch succeeds, so the same time does not
      // trigger another fetch.
      if ((accountConfig.getLastBookmarksChangeTime() > 0) &&
          (accountConfig.getLastBookmarksChangeTime() != lastSyncTime)) {
        fetchServerBookmarks(context, accountConfig.getLastBookmarksChangeTime());
      }
      // True only says no step threw; outcomes reported to the listeners do not change it.
      return true;
    } catch (Exception e) {
      Log.e(TAG, "Error syncing bookmarks: " + e.getMessage(), e);
      return false;
    }

  }

  /**
   * The time is saved before merging, so a merge that throws still blocks a refetch for that time;
   * on error nothing is saved and the next sync fetches again.
   */
  private void fetchServerBookmarks(final Context context, final long changeTime) {
    BackendClient.loadBookmarks(new BookmarkListener.BookmarkResultListener() {
      @Override
      public void onBookmarksLoaded(List<Bookmark> serverBookmarks) {
        putPreferenceLong(context, BOOKMARKS_TIME_KEY, changeTime);
        List<BookmarkVO> bookmarks = bookmarkDao.getAllBookmarks();
        mergeServerBookmarks(serverBookmarks, bookmarks);
        List<Long> deleteIds = collectLocalOnlyIds(serverBookmarks, bookmarks);
        if (deleteIds.size() > 0) {
          bookmarkDao.deleteByIds(deleteIds);
        }
      }

      @Override
      public void onBookmarksError() {

      }
    });
  }

  private void mergeServerBookmarks(List<Bookmark> serverBookmarks, List<BookmarkVO> bookmarks) {
    if (serverBookmarks != null && serverBookmarks.size() > 0) {
      List<Bookmark> newBookmarks = filterNewBookmarks(serverBookmarks, bookmarks);
      if (newBookmarks.size() > 0) {
        List<BookmarkVO> newBookmarkVOs = toBookmarkVOs(newBookmarks);
        bookmarkDao.insertBookmarks(newBookmarkVOs, false);
      }
    }
  }

  /**
   * Example: local rows a (shouldSync false), b (shouldSync true) and one without an id, against a
   * server list lacking a and b, yield only a's rowId; a null server list matches no id.
   */
  private List<Long> collectLocalOnlyIds(
      List<Bookmark> serverBookmarks,
      List<BookmarkVO> bookmarks
  ) {
    List<Long> deleteIds = new ArrayList<>();
    if (bookmarks != null && bookmarks.size() > 0) {
      for (BookmarkVO bookmark : bookmarks) {
        String bookmarkId = bookmark.bookmarkId;
        if (bookmarkId != null) {
          if (!containsServerBookmark(bookmarkId, serverBookmarks)) {
            // Not in server bookmarks. Delete it only if should not sync.
            if (!bookmark.shouldSync) {
              deleteIds.add(bookmark.rowId);
            }
          }
        }
      }
    }
    return deleteIds;
  }

  private List<Bookmark> filterNewBookmarks(
      List<Bookmark> serverBookmarks,
      List<BookmarkVO> bookmarks
  ) {
    // A null or empty local list returns the server list itself; otherwise, e.g., server a, b, c
    // against local b gives a and c.
    if (bookmarks == null || bookmarks.size() == 0) {
      return serverBookmarks;
    }
    List<Bookmark> newBookmarks = new ArrayList<>();
    for (Bookmark serverBookmark : serverBookmarks) {
      if (!containsBookmarkId(serverBookmark.getId(), bookmarks)) {
        newBookmarks.add(serverBookmark);
      }
    }
    return newBookmarks;
  }

  private boolean containsBookmarkId(
      String bookmarkId,
      List<BookmarkVO> bookmarks
  ) {
    for (BookmarkVO bookmark : bookmarks) {
      if (bookmarkId.equals(bookmark.bookmarkId)) {
        return true;
      }
    }
    return false;
  }

  private boolean containsServerBookmark(
      String bookmarkId,
      List<Bookmark> serverBookmarks
  ) {
    if (serverBookmarks != null) {
      for (Bookmark serverBookmark : serverBookmarks) {
        if (bookmarkId.equals(serverBookmark.getId())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only rows with childIndex above -1 are sent; others are neither sent nor deleted. Local rows
   * go by rowId only after the listener reports success.
   */
  private void pushDeletedBookmarks(List<SyncData> shallowDeletedBookmarksData) {
    List<String> deletedBookmarks = new ArrayList<>();
    final List<Long> localIds = new ArrayList<>();
    for (SyncData shallowDeletedBookmarkData : shallowDeletedBookmarksData) {
      BookmarkVO shallowDeletedBookmark = (BookmarkVO) shallowDeletedBookmarkData;
      if (shallowDeletedBookmark.childIndex > -1) {
        deletedBookmarks.add(shallowDeletedBookmark.bookmarkId);
        localIds.add(shallowDeletedBookmark.rowId);
      }
    }
    if (deletedBookmarks.size() > 0) {
      BackendClient.deleteBookmarks(deletedBookmarks, new BookmarkListener() {
        @Override
        public void onError(String message) {

        }

        @Override
        public void onSuccess() {
          bookmarkDao.deleteByIds(localIds);
        }
      });
    }
  }

  /**
   * Sent bookmarks carry no id; on success the pushed local rows are deleted and the returned list
   * merged, inserting returned bookmarks whose ids are not local.
   */
  private void pushUnsyncedBookmarks(List<SyncData> unSyncedBookmarksData) {
    List<Bookmark> unSyncedBookmarks = new ArrayList<>();
    final List<Long> localIds = new ArrayList<>();
    for (SyncData unSyncedBookmarkData : unSyncedBookmarksData) {
      BookmarkVO unSyncedBookmark = (BookmarkVO) unSyncedBookmarkData;
      if (unSyncedBookmark.childIndex > -1) {
        unSyncedBookmarks.add(toBookmark(unSyncedBookmark));
        localIds.add(unSyncedBookmark.rowId);
      }
    }
    if (unSyncedBookmarks.size() > 0) {
      BackendClient.syncBookmarks(unSyncedBookmarks, new BookmarkListener.BookmarkResultListener() {
        @Override
        public void onBookmarksLoaded(List<Bookmark> list) {
          bookmarkDao.deleteByIds(localIds);
          List<BookmarkVO> bookmarks = bookmarkDao.getAllBookmarks();
          mergeServerBookmarks(list, bookmarks);
        }

        @Override
        public void onBookmarksError() {

        }
      });
    }
  }

  private List<BookmarkVO> toBookmarkVOs(List<Bookmark> serverBookmarks) {
    List<BookmarkVO> bookmarks = new ArrayList();
    for (Bookmark serverBookmark : serverBookmarks) {
      bookmarks.add(toBookmarkVO(serverBookmark));
    }
    return bookmarks;
  }

  /**
   * Integer.parseInt throws NumberFormatException when the server chapter is not a decimal
   * integer; copying the server id into bookmarkId lets later merges match it.
   */
  private BookmarkVO toBookmarkVO(Bookmark serverBookmark) {
    BookmarkVO bookmark = new BookmarkVO(
        serverBookmark.getTitle(),
        serverBookmark.getBookId(),
        Integer.parseInt(serverBookmark.getChapter()),
        0,
        serverBookmark.getChildIndex()
    );
    bookmark.bookmarkId = serverBookmark.getId();
    return bookmark;
  }

  /**
   * Leaves the id unset; chapter 7 is sent as "7".
   */
  Bookmark toBookmark(BookmarkVO unSyncedBookmark) {
    Bookmark bookmark = new Bookmark();
    bookmark.setBookId(unSyncedBookmark.bookId);
    bookmark.setTitle(unSyncedBookmark.bookmarkName);
    bookmark.setChildIndex(unSyncedBookmark.childIndex);
    bookmark.setChapter(String.valueOf(unSyncedBookmark.chapterNo));
    return bookmark;
  }
}
