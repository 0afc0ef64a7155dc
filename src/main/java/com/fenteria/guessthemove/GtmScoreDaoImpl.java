/*
 * Implements the score DAO on Room's runtime helpers, mapping GtmScoreEntity fields to the columns
 * bi, cr, at, du, cro, lu and sc in that fixed order. Writes go through prebuilt insertion and
 * update adapters, each wrapped in its own database transaction. Reads acquire a pooled query,
 * walk a cursor and copy each column into a new entity, turning SQL NULL into a null Long. Every
 * read closes its cursor and releases its statement in a finally block, so both are freed even
 * when mapping throws.
 */
package com.fenteria.guessthemove;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GtmScoreDaoImpl implements GtmScoreDao {
  private final RoomDatabase database;

  /**
   * Holds the INSERT OR REPLACE statement, so a row whose bi already exists is replaced instead of
   * failing.
   */
  private final EntityInsertionAdapter<GtmScoreEntity> insertionAdapter;

  /**
   * Holds the UPDATE statement keyed on bi; handle() binds one entity and runs it.
   */
  private final EntityDeletionOrUpdateAdapter<GtmScoreEntity> updateAdapter;

  public GtmScoreDaoImpl(RoomDatabase database) {
    this.database = database;
    // Placeholders are numbered by the column list in createQuery: bi is 1, cr 2, at 3, du 4, cro
    // 5, lu 6 and sc 7, and bind must use the same numbers.
    this.insertionAdapter = new EntityInsertionAdapter<GtmScoreEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `gtsc` (`bi`,`cr`,`at`,`du`,`cro`,`lu`,`sc`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GtmScoreEntity value) {
        // Each nullable field binds SQL NULL when unset; for example, an entity with bookId "a",
        // correct 3 and attempts null binds string "a" at 1, long 3 at 2 and NULL at 3.
        if (value.bookId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.bookId);
        }

        if (value.correct == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.correct);
        }

        if (value.attempts == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.attempts);
        }

        if (value.duration == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.duration);
        }

        if (value.createdOn == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.createdOn);
        }

        if (value.lastUpdate == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.lastUpdate);
        }
        // status is a primitive int, so it is always bound as a number and never as NULL.
        stmt.bindLong(7, value.status);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<GtmScoreEntity>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement; when no row has the given bi,
        // nothing changes and no error is raised.
        return "UPDATE OR ABORT `gtsc` SET `bi` = ?,`cr` = ?,`at` = ?,`du` = ?,`cro` = ?,`lu` = ?,`sc` = ? WHERE `bi` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GtmScoreEntity value) {
        if (value.bookId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.bookId);
        }

        if (value.correct == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.correct);
        }

        if (value.attempts == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.attempts);
        }

        if (value.duration == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.duration);
        }

        if (value.createdOn == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.createdOn);
        }

        if (value.lastUpdate == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.lastUpdate);
        }
        stmt.bindLong(7, value.status);
        // Parameter 8 is the WHERE key and reuses bookId, so SET bi and WHERE bi always carry the
        // same value and an update never moves a row to another key.
        if (value.bookId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.bookId);
        }
      }
    };
  }

  /**
   * No type converters are needed because every column maps to a String, Long or int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final GtmScoreEntity gtmScoreEntity) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(gtmScoreEntity);
      // If the insert throws, this line is skipped and endTransaction rolls the insert back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public GtmScoreEntity findByBookId(final String bookId) {
    final String _sql = "SELECT * FROM gtsc WHERE bi = ? ";
    // acquire takes a statement sized for one argument from Room's shared pool; it must be handed
    // back with release, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null bookId binds NULL, and since bi = NULL is never true in SQL, the lookup then returns
    // null.
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    database.assertNotSuspendingTransaction();
    // The false argument skips copying the cursor, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once; getColumnIndexOrThrow throws if the result
      // lacks any of them.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bi");
      final int _cursorIndexOfCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "cr");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "du");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "cro");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lu");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sc");
      final GtmScoreEntity _result;
      // Only the first row is read; bi is the primary key, so at most one row can match, and no
      // match yields null.
      if(_cursor.moveToFirst()) {
        _result = new GtmScoreEntity();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _result.bookId = null;
        } else {
          _result.bookId = _cursor.getString(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfCorrect)) {
          _result.correct = null;
        } else {
          _result.correct = _cursor.getLong(_cursorIndexOfCorrect);
        }
        if (_cursor.isNull(_cursorIndexOfAttempts)) {
          _result.attempts = null;
        } else {
          _result.attempts = _cursor.getLong(_cursorIndexOfAttempts);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _result.duration = null;
        } else {
          _result.duration = _cursor.getLong(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _result.createdOn = null;
        } else {
          _result.createdOn = _cursor.getLong(_cursorIndexOfCreatedOn);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _result.lastUpdate = null;
        } else {
          _result.lastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        // sc is read as a plain int with no null check, matching the primitive status field.
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final GtmScoreEntity gtmScoreEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; a failure skips setTransactionSuccessful, so
      // endTransaction rolls it back.
      updateAdapter.handle(gtmScoreEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<GtmScoreEntity> getAllScores() {
    final String _sql = "SELECT * FROM gtsc WHERE sc = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bi");
      final int _cursorIndexOfCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "cr");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "du");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "cro");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lu");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sc");
      // Presized to the row count; with no matching rows the method returns an empty list, never
      // null.
      final List<GtmScoreEntity> _result = new ArrayList<GtmScoreEntity>(_cursor.getCount());
      // The cursor starts before the first row, so this visits each row exactly once and maps
      // columns the same way as findByBookId.
      while(_cursor.moveToNext()) {
        final GtmScoreEntity _item;
        _item = new GtmScoreEntity();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getString(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfCorrect)) {
          _item.correct = null;
        } else {
          _item.correct = _cursor.getLong(_cursorIndexOfCorrect);
        }
        if (_cursor.isNull(_cursorIndexOfAttempts)) {
          _item.attempts = null;
        } else {
          _item.attempts = _cursor.getLong(_cursorIndexOfAttempts);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _item.duration = null;
        } else {
          _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _item.createdOn = null;
        } else {
          _item.createdOn = _cursor.getLong(_cursorIndexOfCreatedOn);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _item.lastUpdate = null;
        } else {
          _item.lastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
