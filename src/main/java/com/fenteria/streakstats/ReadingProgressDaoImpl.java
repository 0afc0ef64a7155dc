/*
 * Implements the rp DAO directly on a RoomDatabase. Inserts go through an EntityInsertionAdapter
 * that owns the INSERT text and its field binding; deletes build their SQL per call because the IN
 * list grows with the id count; reads bind the limit into a pooled query and copy each cursor row
 * into a new entity. Both writes run in a transaction that commits only after
 * setTransactionSuccessful.
 */
package com.fenteria.streakstats;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReadingProgressDaoImpl implements ReadingProgressDao {

  private final RoomDatabase database;

  private final EntityInsertionAdapter<ReadingProgressEntity> insertionAdapter;

  public ReadingProgressDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ReadingProgressEntity>(database) {
      @Override
      public String createQuery() {
        // With ABORT, an _id that already exists raises a constraint error instead of replacing
        // the row, so the transaction in insert ends uncommitted.
        return "INSERT OR ABORT INTO `rp` (`_id`,`bi`,`c`,`st`,`et`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadingProgressEntity value) {
        // Placeholder order must match the column list above: 1 is _id, 2 is bi; null Java values
        // become SQL NULL.
        if (value.rowId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.rowId);
        }
        if (value.bookId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bookId);
        }
        stmt.bindLong(3, value.chapterNo);
        stmt.bindLong(4, value.startTime);
        stmt.bindLong(5, value.endTime);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final ReadingProgressEntity readingProgressEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(readingProgressEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByIds(final List<Integer> ids) {
    database.assertNotSuspendingTransaction();
    // Example: ids [4, 9, 12] give DELETE FROM rp WHERE _id IN (?,?,?), binding 4, 9 and 12 to
    // placeholders 1 to 3.
    final StringBuilder _sb = StringUtil.newStringBuilder();
    _sb.append("DELETE FROM rp WHERE _id IN (");
    StringUtil.appendPlaceholders(_sb, ids.size());
    _sb.append(")");
    final String _sql = _sb.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id is bound as SQL NULL, which matches no row in an IN test.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ReadingProgressEntity> getRecent(final int limit) {
    final String _sql = "SELECT * FROM rp LIMIT ?";
    // The query comes from Room's shared pool; the finally block releases it and closes the cursor
    // even if mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Positions are looked up by name once; a missing column throws rather than reading the
      // wrong field.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bi");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "et");
      final List<ReadingProgressEntity> _result = new ArrayList<ReadingProgressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReadingProgressEntity _item;
        _item = new ReadingProgressEntity();
        // isNull checks keep rowId and bookId null for NULL columns; the primitive columns are
        // read directly.
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _item.rowId = null;
        } else {
          _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getString(_cursorIndexOfBookId);
        }
        _item.chapterNo = _cursor.getInt(_cursorIndexOfChapterNo);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
