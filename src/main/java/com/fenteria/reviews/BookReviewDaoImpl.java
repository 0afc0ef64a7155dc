/*
 * Stores BookReview records in the SQLite table rw through Room, with each field mapped to one of
 * nine columns. The constructor builds three entity adapters (insert-or-replace, delete by bi,
 * update by bi) and one shared statement that sets dd, and these are reused for the life of the
 * object. Each write method brackets its adapter or statement in a transaction on the same
 * database. Each read method binds its query, maps every cursor row column by column into a new
 * BookReview, then closes the cursor and releases the query. The Boolean fields shouldSync and
 * dirtyDeleted are stored as 1, 0 or NULL, and any nonzero value reads back as true.
 */
package com.fenteria.reviews;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database plus four reusable statement holders, all set once in the constructor, so
 * every method's lasting effect is in the database rather than in this object.
 */
@SuppressWarnings("unchecked")
public final class BookReviewDaoImpl implements BookReviewDao {
  /**
   * The database that every statement runs against and whose begin, success and end calls bracket
   * each write.
   */
  private final RoomDatabase __db;

  /**
   * Because the SQL is INSERT OR REPLACE, an insert that hits a uniqueness or key conflict
   * replaces the existing row instead of failing.
   */
  private final EntityInsertionAdapter<BookReview> __insertionAdapterOfBookReview;

  /**
   * Deletes by bi alone, so no other field of the passed review affects which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<BookReview> __deletionAdapterOfBookReview;

  /**
   * Rewrites all nine columns of every row whose bi matches the review's bookId.
   */
  private final EntityDeletionOrUpdateAdapter<BookReview> __updateAdapterOfBookReview;

  /**
   * A single compiled UPDATE reused across calls to markAsDirty; each use must be paired acquire
   * then release.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkAsDirty;

  public BookReviewDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookReview = new EntityInsertionAdapter<BookReview>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the placeholder positions used in bind: bi is 1 and dd is 9.
        return "INSERT OR REPLACE INTO `rw` (`bi`,`rid`,`rt`,`ti`,`de`,`ts`,`ig`,`sc`,`dd`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookReview value) {
        // Each nullable field follows the same rule: a Java null is bound as SQL NULL, otherwise
        // the value is bound at its position.
        if (value.bookId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.bookId);
        }
        if (value.reviewId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.reviewId);
        }
        if (value.rating == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.rating);
        }
        if (value.title == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.title);
        }
        if (value.reviewText == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.reviewText);
        }
        if (value.timeStamp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.timeStamp);
        }
        // ig gets no null branch, so this adapter never writes NULL into that column.
        statement.bindLong(7, value.ignore);
        final Integer _tmp;
        // The Boolean becomes 1 for true and 0 for false, and null stays NULL. For example,
        // shouldSync == false stores sc = 0, which getUnsyncedNotIgnored then skips.
        if (value.shouldSync == null) {
          _tmp = null;
        } else {
          _tmp = value.shouldSync ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        final Integer _tmp_1;
        if (value.dirtyDeleted == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.dirtyDeleted ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfBookReview = new EntityDeletionOrUpdateAdapter<BookReview>(__db) {
      @Override
      public String createQuery() {
        // In SQL, bi = NULL is never true, so deleting a review whose bookId is null removes no
        // rows.
        return "DELETE FROM `rw` WHERE `bi` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookReview value) {
        if (value.bookId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.bookId);
        }
      }
    };
    this.__updateAdapterOfBookReview = new EntityDeletionOrUpdateAdapter<BookReview>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and throw. The surrounding
        // transaction in update or updateAll then rolls back.
        return "UPDATE OR ABORT `rw` SET `bi` = ?,`rid` = ?,`rt` = ?,`ti` = ?,`de` = ?,`ts` = ?,`ig` = ?,`sc` = ?,`dd` = ? WHERE `bi` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookReview value) {
        if (value.bookId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.bookId);
        }
        if (value.reviewId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.reviewId);
        }
        if (value.rating == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.rating);
        }
        if (value.title == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.title);
        }
        if (value.reviewText == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.reviewText);
        }
        if (value.timeStamp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.timeStamp);
        }
        // Same as the insert path: ig is always bound as a number, never as NULL.
        statement.bindLong(7, value.ignore);
        final Integer _tmp;
        if (value.shouldSync == null) {
          _tmp = null;
        } else {
          _tmp = value.shouldSync ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        final Integer _tmp_1;
        if (value.dirtyDeleted == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.dirtyDeleted ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_1);
        }
        // Placeholder 10 is the WHERE key and takes the same bookId as placeholder 1, so an update
        // rewrites bi to the value it already has and cannot move a row to another key; a null
        // bookId matches nothing.
        if (value.bookId == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.bookId);
        }
      }
    };
    this.__preparedStmtOfMarkAsDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only dd changes, and every other column keeps its value. Because of bi = NULL semantics,
        // a null bookId marks no row.
        final String _query = "UPDATE rw SET dd = 1 WHERE bi= ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list: every field here is mapped with built-in conversions and needs no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void markAsDirty(final String bookId) {
    // Room's check that this blocking call is not made inside a suspending transaction; it throws
    // if it is.
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The finally block must release it, or later
    // calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsDirty.acquire();
    if (bookId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, bookId);
    }
    // setTransactionSuccessful must run before endTransaction for the update to commit. If
    // executeUpdateDelete throws, endTransaction rolls back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release comes after the transaction ends and runs even on failure, so the shared
      // statement is always returned.
      __preparedStmtOfMarkAsDirty.release(_stmt);
    }
  }

  @Override
  public void insertAll(final BookReview... books) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every element of the varargs array is inserted inside this one transaction, so a failure
      // on any element rolls back the whole call. An empty array commits with no change.
      __insertionAdapterOfBookReview.insert(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final BookReview book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single insert with the same replace-on-conflict rule as insertAll.
      __insertionAdapterOfBookReview.insert(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BookReview book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, and this method discards it, so deleting a
      // review that is not stored is silently a no-op.
      __deletionAdapterOfBookReview.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BookReview book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A review whose bookId matches no row updates nothing, and unlike insert it creates no row.
      // The row count is discarded here as well.
      __updateAdapterOfBookReview.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BookReview findByBookId(final String bookId) {
    // The query may match several rows, but only the first is read.
    final String _sql = "SELECT * FROM rw WHERE bi = ? ";
    // Takes a pooled query object sized for one argument. It is returned to the pool by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument asks Room not to copy the cursor first, so the live cursor must stay open
    // while it is read and be closed afterwards, which the finally block does.
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name and throws if the column is absent, so the
      // table must carry all nine columns for any read to work.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bi");
      final int _cursorIndexOfReviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "ti");
      final int _cursorIndexOfReviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "de");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ig");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sc");
      final int _cursorIndexOfDirtyDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final BookReview _result;
      // If moveToFirst finds no row, the method returns null rather than an empty review.
      if (_cursor.moveToFirst()) {
        _result = new BookReview();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _result.bookId = null;
        } else {
          _result.bookId = _cursor.getString(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfReviewId)) {
          _result.reviewId = null;
        } else {
          _result.reviewId = _cursor.getString(_cursorIndexOfReviewId);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _result.rating = null;
        } else {
          _result.rating = _cursor.getInt(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfReviewText)) {
          _result.reviewText = null;
        } else {
          _result.reviewText = _cursor.getString(_cursorIndexOfReviewText);
        }
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _result.timeStamp = null;
        } else {
          _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        // ig is read with getInt and no NULL check, unlike the nullable columns around it.
        _result.ignore = _cursor.getInt(_cursorIndexOfIgnore);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSynced)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSynced);
        }
        // Any nonzero stored value reads as true. For example, `sc` = 2 gives shouldSync == true, but
        // that row is left out by getUnsyncedNotIgnored, which tests `sc = 1`.
        _result.shouldSync = _tmp == null ? null : _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDirtyDeleted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDirtyDeleted);
        }
        // The same rule as shouldSync: NULL stays null and any nonzero integer becomes true.
        _result.dirtyDeleted = _tmp_1 == null ? null : _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when the column
      // lookup or mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BookReview> getUnsyncedNotIgnored() {
    // Matches only sc exactly 1 and ig exactly 0. Rows with sc NULL or 0, or with ig NULL or any
    // nonzero value, are excluded.
    final String _sql = "SELECT * FROM rw WHERE sc = 1 AND ig = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bi");
      final int _cursorIndexOfReviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "ti");
      final int _cursorIndexOfReviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "de");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ig");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sc");
      final int _cursorIndexOfDirtyDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      // The list is sized from the cursor's row count. An empty result gives an empty list, never
      // null.
      final List<BookReview> _result = new ArrayList<BookReview>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BookReview _item;
        _item = new BookReview();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getString(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfReviewId)) {
          _item.reviewId = null;
        } else {
          _item.reviewId = _cursor.getString(_cursorIndexOfReviewId);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getInt(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfReviewText)) {
          _item.reviewText = null;
        } else {
          _item.reviewText = _cursor.getString(_cursorIndexOfReviewText);
        }
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _item.timeStamp = null;
        } else {
          _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        // Same mapping as findByBookId; each row becomes a fresh BookReview added in cursor order.
        _item.ignore = _cursor.getInt(_cursorIndexOfIgnore);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSynced)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSynced);
        }
        _item.shouldSync = _tmp == null ? null : _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDirtyDeleted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDirtyDeleted);
        }
        _item.dirtyDeleted = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BookReview> getAll() {
    // No ORDER BY is given, so the order of the returned reviews is whatever SQLite yields.
    final String _sql = "SELECT * FROM rw";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bi");
      final int _cursorIndexOfReviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "ti");
      final int _cursorIndexOfReviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "de");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ig");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sc");
      final int _cursorIndexOfDirtyDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final List<BookReview> _result = new ArrayList<BookReview>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BookReview _item;
        _item = new BookReview();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getString(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfReviewId)) {
          _item.reviewId = null;
        } else {
          _item.reviewId = _cursor.getString(_cursorIndexOfReviewId);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getInt(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfReviewText)) {
          _item.reviewText = null;
        } else {
          _item.reviewText = _cursor.getString(_cursorIndexOfReviewText);
        }
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _item.timeStamp = null;
        } else {
          _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        // ig is again read with getInt and no NULL check.
        _item.ignore = _cursor.getInt(_cursorIndexOfIgnore);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSynced)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSynced);
        }
        _item.shouldSync = _tmp == null ? null : _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDirtyDeleted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDirtyDeleted);
        }
        _item.dirtyDeleted = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BookReview> getDirty() {
    // Returns rows flagged by markAsDirty, and also rows written through insert or update with
    // dirtyDeleted true, which bind dd = 1. Rows with dd = 2 or NULL are not returned.
    final String _sql = "SELECT * FROM rw WHERE dd = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bi");
      final int _cursorIndexOfReviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "ti");
      final int _cursorIndexOfReviewText = CursorUtil.getColumnIndexOrThrow(_cursor, "de");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "ig");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sc");
      final int _cursorIndexOfDirtyDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final List<BookReview> _result = new ArrayList<BookReview>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BookReview _item;
        _item = new BookReview();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getString(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfReviewId)) {
          _item.reviewId = null;
        } else {
          _item.reviewId = _cursor.getString(_cursorIndexOfReviewId);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getInt(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfReviewText)) {
          _item.reviewText = null;
        } else {
          _item.reviewText = _cursor.getString(_cursorIndexOfReviewText);
        }
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _item.timeStamp = null;
        } else {
          _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.ignore = _cursor.getInt(_cursorIndexOfIgnore);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSynced)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSynced);
        }
        _item.shouldSync = _tmp == null ? null : _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDirtyDeleted)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDirtyDeleted);
        }
        // A row returned here always has dirtyDeleted == true, since the filter admits only dd =
        // 1.
        _item.dirtyDeleted = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateAll(final List<BookReview> books) {
    // Like the other writes, this blocks the caller and must not run inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given reviews are matched on bookId inside one transaction. If any update throws,
      // every earlier update in the call is rolled back.
      __updateAdapterOfBookReview.handleMultiple(books);
      __db.setTransactionSuccessful();
    } finally {
      // If handleMultiple throws, setTransactionSuccessful is skipped and endTransaction rolls
      // back.
      __db.endTransaction();
    }
  }
}
