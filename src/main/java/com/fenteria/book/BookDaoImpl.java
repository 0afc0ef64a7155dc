/*
 * Keeps book records in the SQLite table b through Room, as 24 columns each filled from one Book2
 * field, written by position in the order of the column lists and read back by column name. The
 * constructor builds three entity adapters and eight shared statements. Each write method acquires
 * one of them, binds its arguments, executes it inside a transaction and releases it. Reads bind a
 * pooled RoomSQLiteQuery, map each cursor row to a new Book2, then close the cursor and release
 * the query. The two observe methods instead return LiveData whose query reruns whenever table b
 * changes.
 */
package com.fenteria.book;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements BookDao for one RoomDatabase and keeps no state beyond the final fields set in the
 * constructor. Concurrent callers share only the statement holders. A SharedSQLiteStatement hands
 * its cached statement to one caller at a time and compiles a fresh one for any caller that finds
 * it taken. Every method that touches the database, except the two observe methods, calls
 * assertNotSuspendingTransaction before doing so.
 */
public final class BookDaoImpl implements BookDao {
  /**
   * The one database that every adapter, statement and transaction below goes through;
   * beginTransaction and endTransaction on it bracket each write.
   */
  private final RoomDatabase database;

  /**
   * Inserts with INSERT OR ABORT, one execution per entity. A constraint conflict makes the
   * statement fail and throw. Because insertBook and insertAll hold a transaction, that throw also
   * rolls back any rows already written in the same call.
   */
  private final EntityInsertionAdapter<Book2> insertionAdapterOfBook;

  /**
   * Matches rows by _id alone and ignores every other field of the Book2 passed in, so a Book2
   * with only the right rowId set is enough to delete a row.
   */
  private final EntityDeletionOrUpdateAdapter<Book2> deletionAdapterOfBook;

  /**
   * Overwrites all 24 columns of the row whose _id equals the entity's rowId, and fields left null
   * in the Book2 are written as NULL. A Book2 built with only a few fields set therefore clears
   * the rest; the narrower statements below touch fewer columns.
   */
  private final EntityDeletionOrUpdateAdapter<Book2> updateAdapterOfBook;

  /**
   * Nine placeholders in this order: c, s, g_n, la_us, us_ct, ch_in, is_di, au_po, then _id in the
   * WHERE clause. updateUserProgress binds by these positions, so reordering the SET list without
   * changing that method puts values into the wrong columns.
   */
  private final SharedSQLiteStatement updateProgressStatement;

  /**
   * Nine placeholders: c, la_us, ch_in, f, us_ct, is_di, di_mo, au_po, then the value compared
   * with LOWER(b_i). Rows are chosen by b_i rather than _id, so one execution can change several
   * rows.
   */
  private final SharedSQLiteStatement updateReadingStatement;

  /**
   * Removes every row whose lower-cased b_i equals the argument, whatever its i_s.
   */
  private final SharedSQLiteStatement deleteByProductIdStatement;

  /**
   * Same match as the statement above, but limited to rows with i_s = 1.
   */
  private final SharedSQLiteStatement deleteIapByProductIdStatement;

  /**
   * Same match, but limited to rows whose i_s is 0 or NULL. Together the two limited deletes cover
   * the rows with i_s 0, 1 or NULL.
   */
  private final SharedSQLiteStatement deleteNonIapByProductIdStatement;

  /**
   * Sets dd from the first argument and clears d on the row with the given _id.
   */
  private final SharedSQLiteStatement updateDeleteStateStatement;

  /**
   * Takes no arguments and changes only is_di, from 1 to NULL.
   */
  private final SharedSQLiteStatement clearDisplayFlagsStatement;

  /**
   * Sets di_mo and is_di on every row whose lower-cased b_i matches.
   */
  private final SharedSQLiteStatement updateDisplayModeStatement;

  /**
   * Creates the adapters and statement holders without compiling any SQL. Each holder calls its
   * createQuery only when a statement is first acquired, so the constructor does not touch the
   * database.
   */
  public BookDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapterOfBook = new EntityInsertionAdapter<Book2>(__db) {
      @Override
      public String createQuery() {
        // The 24 column names and the 24 placeholders correspond one to one, and bind() fills them
        // by index 1 to 24 in the same order. A new column has to be added to this list, to the
        // placeholders and to bind() together, or every later index shifts.
        return "INSERT OR ABORT INTO `b` (`_id`,`b_i`,`t`,`a`,`i`,`d`,`chs`,`d_u`,`c`,`s`,`g_n`,`i_s`,`p`,`f`,`dd`,`pz`,`desa`,`la_us`,`us_ct`,`ch_in`,`is_di`,`gtm`,`di_mo`,`au_po`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds every index from 1 to 24 for each entity, null or not, so when insert(List) reuses
      // this statement no placeholder keeps a value from the previous entity. Integers and
      // lastUsed go in as long, text as string, cover and chapters as blob, and
      // audioPlaybackPosition as double.
      @Override
      public void bind(final SupportSQLiteStatement statement, final Book2 entity) {
        if (entity.rowId == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.rowId);
        }
        if (entity.productId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.productId);
        }
        if (entity.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.title);
        }
        if (entity.author == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.author);
        }
        if (entity.cover == null) {
          statement.bindNull(5);
        } else {
          statement.bindBlob(5, entity.cover);
        }
        if (entity.description == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.description);
        }
        if (entity.chapters == null) {
          statement.bindNull(7);
        } else {
          statement.bindBlob(7, entity.chapters);
        }
        if (entity.downloadUrl == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.downloadUrl);
        }
        if (entity.lastReadChapter == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.lastReadChapter);
        }
        if (entity.lastScroll == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.lastScroll);
        }
        if (entity.lastGame == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.lastGame);
        }
        if (entity.isLocal == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.isLocal);
        }
        if (entity.publisher == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.publisher);
        }
        if (entity.folder == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.folder);
        }
        if (entity.deleted == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.deleted);
        }
        if (entity.premium == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.premium);
        }
        if (entity.disabled == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.disabled);
        }
        if (entity.lastUsed == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.lastUsed);
        }
        if (entity.useCount == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.useCount);
        }
        if (entity.childIndex == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.childIndex);
        }
        // isDirty is a nullable Boolean stored as an integer. True becomes 1 and false becomes 0,
        // while null stays NULL rather than being folded into 0, so the three states stay distinct
        // in is_di.
        final Integer _tmp = entity.isDirty == null ? null : (entity.isDirty ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, _tmp);
        }
        if (entity.gameTime == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.gameTime);
        }
        if (entity.displayMode == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.displayMode);
        }
        if (entity.audioPlaybackPosition == null) {
          statement.bindNull(24);
        } else {
          // A double is bound as an SQLite real, so a position such as 12.5 is stored and read
          // back as 12.5, with no rounding to an integer.
          statement.bindDouble(24, entity.audioPlaybackPosition);
        }
      }
    };
    this.deletionAdapterOfBook = new EntityDeletionOrUpdateAdapter<Book2>(__db) {
      @Override
      public String createQuery() {
        // A Book2 with a null rowId binds NULL here. Since _id = NULL is never true in SQL, such a
        // delete removes nothing and raises no error.
        return "DELETE FROM `b` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Book2 entity) {
        if (entity.rowId == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.rowId);
        }
      }
    };
    this.updateAdapterOfBook = new EntityDeletionOrUpdateAdapter<Book2>(__db) {
      @Override
      public String createQuery() {
        // 25 placeholders: the 24 SET values in the same order as the insert, then the WHERE _id.
        // The SET list rewrites _id too, with the same rowId used in the WHERE, so the row keeps
        // its key.
        return "UPDATE OR ABORT `b` SET `_id` = ?,`b_i` = ?,`t` = ?,`a` = ?,`i` = ?,`d` = ?,`chs` = ?,`d_u` = ?,`c` = ?,`s` = ?,`g_n` = ?,`i_s` = ?,`p` = ?,`f` = ?,`dd` = ?,`pz` = ?,`desa` = ?,`la_us` = ?,`us_ct` = ?,`ch_in` = ?,`is_di` = ?,`gtm` = ?,`di_mo` = ?,`au_po` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Book2 entity) {
        if (entity.rowId == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.rowId);
        }
        if (entity.productId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.productId);
        }
        if (entity.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.title);
        }
        if (entity.author == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.author);
        }
        if (entity.cover == null) {
          statement.bindNull(5);
        } else {
          statement.bindBlob(5, entity.cover);
        }
        if (entity.description == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.description);
        }
        if (entity.chapters == null) {
          statement.bindNull(7);
        } else {
          statement.bindBlob(7, entity.chapters);
        }
        if (entity.downloadUrl == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.downloadUrl);
        }
        if (entity.lastReadChapter == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.lastReadChapter);
        }
        if (entity.lastScroll == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.lastScroll);
        }
        if (entity.lastGame == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.lastGame);
        }
        if (entity.isLocal == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.isLocal);
        }
        if (entity.publisher == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.publisher);
        }
        if (entity.folder == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.folder);
        }
        if (entity.deleted == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.deleted);
        }
        if (entity.premium == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.premium);
        }
        if (entity.disabled == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.disabled);
        }
        if (entity.lastUsed == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.lastUsed);
        }
        if (entity.useCount == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.useCount);
        }
        if (entity.childIndex == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.childIndex);
        }
        // Uses the same 1, 0 or NULL encoding of isDirty as the insert, so a row updated here
        // reads back the same way as one inserted.
        final Integer _tmp = entity.isDirty == null ? null : (entity.isDirty ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, _tmp);
        }
        if (entity.gameTime == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.gameTime);
        }
        if (entity.displayMode == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.displayMode);
        }
        if (entity.audioPlaybackPosition == null) {
          statement.bindNull(24);
        } else {
          statement.bindDouble(24, entity.audioPlaybackPosition);
        }
        // Index 25 repeats rowId for the WHERE clause. With a null rowId the WHERE becomes _id =
        // NULL, no row matches, and the update changes nothing without error.
        if (entity.rowId == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.rowId);
        }
      }
    };
    this.updateProgressStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Assembles UPDATE b SET c = ?, s = ?, g_n = ?, la_us = ?, us_ct = ?, ch_in = ?, is_di =
        // ?, au_po = ? WHERE _id= ? with no comma after the last SET entry. The order of these
        // appends fixes the meaning of each bind index in updateUserProgress.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE b SET ");
        _stringBuilder.append("c");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("s");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("g_n");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("la_us");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("us_ct");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("ch_in");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("is_di");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("au_po");
        _stringBuilder.append(" = ? ");
        _stringBuilder.append("WHERE _id= ?");
        return _stringBuilder.toString();
      }
    };
    this.updateReadingStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Assembles UPDATE b SET c = ?, la_us = ?, ch_in = ?, f = ?, us_ct = ?, is_di = ?, di_mo =
        // ?, au_po = ?  WHERE LOWER(b_i) = ?. The double space before WHERE makes no difference to
        // SQLite.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE b SET ");
        _stringBuilder.append("c");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("la_us");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("ch_in");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("f");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("us_ct");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("is_di");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("di_mo");
        _stringBuilder.append(" = ?, ");
        _stringBuilder.append("au_po");
        _stringBuilder.append(" = ?  WHERE LOWER(b_i) = ?");
        return _stringBuilder.toString();
      }
    };
    this.deleteByProductIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the column side goes through LOWER; the argument is compared as given. With a
        // stored b_i of 'AbC', passing 'abc' deletes the row, while passing 'AbC' deletes nothing.
        return "DELETE FROM b WHERE LOWER(b_i) = ?";
      }
    };
    this.deleteIapByProductIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row with i_s 0 or NULL and the same b_i is left in place.
        return "DELETE FROM b WHERE LOWER(b_i) = ? AND i_s = 1";
      }
    };
    this.deleteNonIapByProductIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The IS NULL test is needed because i_s = 0 is not true for a NULL i_s. Without it, rows
        // whose i_s was never set would survive this delete.
        return "DELETE FROM b WHERE LOWER(b_i) = ? AND (i_s = 0 OR i_s IS NULL)";
      }
    };
    this.updateDeleteStateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // d is cleared whatever value comes in for dd, so marking a row with 0 still empties d.
        return "UPDATE b SET dd = ?, d = NULL WHERE _id= ?";
      }
    };
    this.clearDisplayFlagsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows holding exactly 1 change; rows with 0 or NULL are untouched. Afterwards no row
        // has is_di = 1 until another write sets it.
        return "UPDATE b SET is_di = NULL  WHERE is_di = 1";
      }
    };
    this.updateDisplayModeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // is_di is set together with di_mo in one statement, so for each matched row the two
        // change atomically.
        return "UPDATE b SET di_mo = ? , is_di = ? WHERE LOWER(b_i) = ?";
      }
    };
  }

  /**
   * Returns an empty list because no field needs a type converter. Each field is bound and read
   * with a native SQLite type, and the one Boolean is turned into 1, 0 or NULL inline.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertBook(final Book2 book) {
    // This is Room's guard that throws instead of running this blocking call from a suspending
    // transaction's coroutine context.
    this.database.assertNotSuspendingTransaction();
    // The transaction makes the insert and its commit one unit. If insert throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally rolls back.
    this.database.beginTransaction();
    try {
      this.insertionAdapterOfBook.insert(book);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * All rows are inserted in a single transaction, so an abort on any element also discards the
   * elements written before it. An empty list runs no insert but still opens and commits a
   * transaction.
   */
  @Override
  public void insertAll(final List<Book2> books) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapterOfBook.insert(books);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Deletes the row whose _id equals book.rowId. The count of deleted rows from handle is dropped,
   * so a missing row is not reported to the caller.
   */
  @Override
  public void deleteBook(final Book2 book) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.deletionAdapterOfBook.handle(book);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Deletes each varargs element by its rowId inside one transaction. Elements whose row does not
   * exist, or whose rowId is null, change nothing; a failure on any element rolls back the whole
   * call.
   */
  @Override
  public void deleteBooks(final Book2... books) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.deletionAdapterOfBook.handleMultiple(books);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Writes every column of book over the row with the same _id. If no row has that _id, nothing is
   * inserted and no error is raised.
   */
  @Override
  public void updateBook(final Book2 book) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.updateAdapterOfBook.handle(book);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Applies the full-row update to each list element in one transaction, reusing one compiled
   * statement for all of them.
   */
  @Override
  public void updateBooks(final List<Book2> books) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.updateAdapterOfBook.handleMultiple(books);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Example: markDeleted(1, 42) runs UPDATE b SET dd = 1, d = NULL WHERE _id = 42. After that,
   * observeAllBooks and observeRecentBooks leave row 42 out because they require dd != 1, while
   * getBookById(42) and getAllBooks still return it.
   */
  @Override
  public void markDeleted(final int deleted, final long bookId) {
    this.database.assertNotSuspendingTransaction();
    // acquire gives this caller the shared compiled statement, or a new one if another caller
    // holds it; the release in the finally below hands it back.
    final SupportSQLiteStatement _stmt = this.updateDeleteStateStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, deleted);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, bookId);
    // Arguments are bound before the transaction opens; only the execution itself runs inside it.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Released after endTransaction and inside the finally, so the statement is handed back
      // whether the update committed or threw.
      this.updateDeleteStateStatement.release(_stmt);
    }
  }

  /**
   * Writes eight columns on every row whose lower-cased b_i equals the string passed as bookId;
   * _id plays no part. The parameters are bound in the order they are declared, which matches the
   * placeholder order of updateReadingStatement.
   */
  @Override
  public void updateReadingState(final Integer lastReadChapter, final Long lastUsed,
      final Integer childIndex, final String folder, final int useCount, final boolean isDirty,
      final String displayMode, final Double audioPlaybackPosition, final String bookId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updateReadingStatement.acquire();
    int _argIndex = 1;
    if (lastReadChapter == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastReadChapter);
    }
    _argIndex = 2;
    if (lastUsed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastUsed);
    }
    _argIndex = 3;
    if (childIndex == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, childIndex);
    }
    _argIndex = 4;
    if (folder == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folder);
    }
    _argIndex = 5;
    // useCount is a primitive int, so this update always writes a number to us_ct, never NULL.
    _stmt.bindLong(_argIndex, useCount);
    _argIndex = 6;
    // isDirty is primitive too, so after this update is_di is 0 or 1, never NULL.
    final int _tmp = isDirty ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 7;
    if (displayMode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, displayMode);
    }
    _argIndex = 8;
    if (audioPlaybackPosition == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindDouble(_argIndex, audioPlaybackPosition);
    }
    _argIndex = 9;
    // The string is compared against LOWER(b_i) as given. A stored b_i of 'Book7' is matched by
    // 'book7' but not by 'Book7'. A null bookId binds NULL, which equals nothing, so the update
    // changes no row.
    if (bookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bookId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updateReadingStatement.release(_stmt);
    }
  }

  /**
   * Writes the progress columns on the single row whose _id equals bookId. Unlike
   * updateReadingState, it leaves f and di_mo alone and sets s and g_n, which that method does not
   * touch.
   */
  @Override
  public void updateUserProgress(final Integer lastReadChapter, final Integer lastScroll,
      final Integer lastGame, final Long lastUsed, final Long bookId, final int useCount,
      final Integer childIndex, final boolean isDirty, final Double audioPlaybackPosition) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updateProgressStatement.acquire();
    int _argIndex = 1;
    if (lastReadChapter == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastReadChapter);
    }
    _argIndex = 2;
    if (lastScroll == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastScroll);
    }
    _argIndex = 3;
    if (lastGame == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastGame);
    }
    _argIndex = 4;
    if (lastUsed == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, lastUsed);
    }
    _argIndex = 5;
    // useCount is bound unconditionally, so us_ct always receives a number from this call.
    _stmt.bindLong(_argIndex, useCount);
    _argIndex = 6;
    if (childIndex == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, childIndex);
    }
    _argIndex = 7;
    // is_di is set to 1 or 0 here, never NULL, so a row cleared by clearDirtyFlags holds 0 or 1
    // again after this call.
    final int _tmp = isDirty ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 8;
    if (audioPlaybackPosition == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindDouble(_argIndex, audioPlaybackPosition);
    }
    // bookId is the fifth parameter but fills the ninth placeholder, the WHERE _id; the other
    // arguments follow the SET order. A null bookId leaves every row unchanged because _id = NULL
    // never matches.
    _argIndex = 9;
    if (bookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, bookId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updateProgressStatement.release(_stmt);
    }
  }

  /**
   * Example: updateDisplayMode('grid', true, 'abc') sets di_mo to 'grid' and is_di to 1 on every
   * row whose lower-cased b_i is 'abc', whatever its i_s.
   */
  @Override
  public void updateDisplayMode(final String displayMode, final boolean isDirty,
      final String productId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.updateDisplayModeStatement.acquire();
    int _argIndex = 1;
    if (displayMode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, displayMode);
    }
    _argIndex = 2;
    final int _tmp = isDirty ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    if (productId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, productId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updateDisplayModeStatement.release(_stmt);
    }
  }

  /**
   * After this runs, getDirtyBooks returns nothing until a write sets is_di to 1 again. The
   * affected rows read back with isDirty null rather than false.
   */
  @Override
  public void clearDirtyFlags() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.clearDisplayFlagsStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.clearDisplayFlagsStatement.release(_stmt);
    }
  }

  /**
   * Deletes every row whose lower-cased b_i matches productId. That covers the i_s = 1 rows that
   * deleteSampleBook removes, the i_s 0 or NULL rows that deleteUserBooks removes, and any row
   * whose i_s holds some other value.
   */
  @Override
  public void deleteByProductId(final String productId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByProductIdStatement.acquire();
    int _argIndex = 1;
    if (productId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, productId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByProductIdStatement.release(_stmt);
    }
  }

  /**
   * Removes only the i_s = 1 rows for this b_i. deleteUserBooks with the same argument removes the
   * rest that have i_s 0 or NULL.
   */
  @Override
  public void deleteSampleBook(final String productId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteIapByProductIdStatement.acquire();
    int _argIndex = 1;
    if (productId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, productId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteIapByProductIdStatement.release(_stmt);
    }
  }

  /**
   * Removes the rows for this b_i whose i_s is 0 or NULL. An i_s = 1 row with the same b_i
   * survives, so getSampleBook can still find it afterwards.
   */
  @Override
  public void deleteUserBooks(final String productId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteNonIapByProductIdStatement.acquire();
    int _argIndex = 1;
    if (productId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, productId);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteNonIapByProductIdStatement.release(_stmt);
    }
  }

  /**
   * Returns the first matching row whatever its i_s, or null when none matches. The query has no
   * ORDER BY, so when several rows share the lower-cased b_i, which of them comes back is not
   * fixed.
   */
  @Override
  public Book2 getBook(final String productId) {
    final String _sql = "SELECT * FROM b WHERE LOWER(b_i) = ?";
    // Takes a pooled query with room for one argument; it returns to the pool through release in
    // the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productId);
    }
    this.database.assertNotSuspendingTransaction();
    // The false argument uses the cursor as returned rather than copying it first, and null passes
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Each column's index is found by name once, before any row is read, so the mapping does not
      // depend on the column order of SELECT *. A column missing from the table throws
      // IllegalArgumentException here.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
      final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
      final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
      final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
      final Book2 _result;
      // moveToFirst is false for an empty result, which leads to the null return. Rows after the
      // first are never read.
      if (_cursor.moveToFirst()) {
        _result = new Book2();
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _result.rowId = null;
        } else {
          _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.productId = null;
        } else {
          _result.productId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.author = null;
        } else {
          _result.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _result.cover = null;
        } else {
          _result.cover = _cursor.getBlob(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _result.chapters = null;
        } else {
          _result.chapters = _cursor.getBlob(_cursorIndexOfChapters);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _result.downloadUrl = null;
        } else {
          _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
          _result.lastReadChapter = null;
        } else {
          _result.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
        }
        if (_cursor.isNull(_cursorIndexOfLastScroll)) {
          _result.lastScroll = null;
        } else {
          _result.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
        }
        if (_cursor.isNull(_cursorIndexOfLastGame)) {
          _result.lastGame = null;
        } else {
          _result.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
        }
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _result.isLocal = null;
        } else {
          _result.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _result.publisher = null;
        } else {
          _result.publisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _result.folder = null;
        } else {
          _result.folder = _cursor.getString(_cursorIndexOfFolder);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _result.deleted = null;
        } else {
          _result.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfPremium)) {
          _result.premium = null;
        } else {
          _result.premium = _cursor.getInt(_cursorIndexOfPremium);
        }
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _result.disabled = null;
        } else {
          _result.disabled = _cursor.getInt(_cursorIndexOfDisabled);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _result.lastUsed = null;
        } else {
          _result.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        if (_cursor.isNull(_cursorIndexOfUseCount)) {
          _result.useCount = null;
        } else {
          _result.useCount = _cursor.getInt(_cursorIndexOfUseCount);
        }
        if (_cursor.isNull(_cursorIndexOfChildIndex)) {
          _result.childIndex = null;
        } else {
          _result.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDirty)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
        }
        // Turns the stored integer back into a Boolean: 0 gives false, any other integer gives
        // true, and NULL gives null. A 1 written for true reads back as true, and a stored 2 would
        // also read as true.
        _result.isDirty = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfGameTime)) {
          _result.gameTime = null;
        } else {
          _result.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
          _result.displayMode = null;
        } else {
          _result.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
        }
        if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
          _result.audioPlaybackPosition = null;
        } else {
          _result.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws. Released queries go
      // back to Room's pool for reuse, so neither may be touched after this.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like getBook but only for rows with i_s 0 or NULL. An i_s = 1 row with the same b_i is
   * ignored; that row is the one getSampleBook returns.
   */
  @Override
  public Book2 getBookByProductId(final String productId) {
    final String _sql = "SELECT * FROM b WHERE LOWER(b_i) = ? AND (i_s = 0 OR i_s IS NULL)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productId);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
      final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
      final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
      final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
      final Book2 _result;
      // As in getBook, only the first matching row is mapped, and null means no row matched.
      if (_cursor.moveToFirst()) {
        _result = new Book2();
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _result.rowId = null;
        } else {
          _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.productId = null;
        } else {
          _result.productId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.author = null;
        } else {
          _result.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _result.cover = null;
        } else {
          _result.cover = _cursor.getBlob(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _result.chapters = null;
        } else {
          _result.chapters = _cursor.getBlob(_cursorIndexOfChapters);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _result.downloadUrl = null;
        } else {
          _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
          _result.lastReadChapter = null;
        } else {
          _result.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
        }
        if (_cursor.isNull(_cursorIndexOfLastScroll)) {
          _result.lastScroll = null;
        } else {
          _result.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
        }
        if (_cursor.isNull(_cursorIndexOfLastGame)) {
          _result.lastGame = null;
        } else {
          _result.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
        }
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _result.isLocal = null;
        } else {
          _result.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _result.publisher = null;
        } else {
          _result.publisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _result.folder = null;
        } else {
          _result.folder = _cursor.getString(_cursorIndexOfFolder);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _result.deleted = null;
        } else {
          _result.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfPremium)) {
          _result.premium = null;
        } else {
          _result.premium = _cursor.getInt(_cursorIndexOfPremium);
        }
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _result.disabled = null;
        } else {
          _result.disabled = _cursor.getInt(_cursorIndexOfDisabled);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _result.lastUsed = null;
        } else {
          _result.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        if (_cursor.isNull(_cursorIndexOfUseCount)) {
          _result.useCount = null;
        } else {
          _result.useCount = _cursor.getInt(_cursorIndexOfUseCount);
        }
        if (_cursor.isNull(_cursorIndexOfChildIndex)) {
          _result.childIndex = null;
        } else {
          _result.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDirty)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
        }
        // Decodes is_di into the same three states as getBook.
        _result.isDirty = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfGameTime)) {
          _result.gameTime = null;
        } else {
          _result.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
          _result.displayMode = null;
        } else {
          _result.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
        }
        if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
          _result.audioPlaybackPosition = null;
        } else {
          _result.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose lower-cased b_i is in the list, each row at most once, in whatever
   * order SQLite yields them rather than the order of productIds. A null list throws at size(),
   * and duplicate ids do not duplicate rows.
   */
  @Override
  public List<Book2> getBooksByProductIds(final List<String> productIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM b WHERE LOWER(b_i) IN (");
    final int _inputSize = productIds.size();
    // For three ids the SQL becomes SELECT * FROM b WHERE LOWER(b_i) IN (?,?,?), and 3 is the
    // argument count passed to acquire. An empty list gives IN (), which SQLite accepts and which
    // matches no row, so the result is empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound from index 1 in list order. A null element binds NULL, which matches
    // nothing inside IN. As with the single-id reads, each element must already be lower case to
    // match.
    for (String _item : productIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
      final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
      final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
      final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
      // The list is sized from the cursor's row count, so it does not need to grow while it fills.
      final List<Book2> _result = new ArrayList<Book2>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once. An empty cursor
      // yields an empty list, never null.
      while (_cursor.moveToNext()) {
        final Book2 _item_1;
        _item_1 = new Book2();
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _item_1.rowId = null;
        } else {
          _item_1.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item_1.productId = null;
        } else {
          _item_1.productId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item_1.title = null;
        } else {
          _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item_1.author = null;
        } else {
          _item_1.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _item_1.cover = null;
        } else {
          _item_1.cover = _cursor.getBlob(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item_1.description = null;
        } else {
          _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _item_1.chapters = null;
        } else {
          _item_1.chapters = _cursor.getBlob(_cursorIndexOfChapters);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item_1.downloadUrl = null;
        } else {
          _item_1.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
          _item_1.lastReadChapter = null;
        } else {
          _item_1.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
        }
        if (_cursor.isNull(_cursorIndexOfLastScroll)) {
          _item_1.lastScroll = null;
        } else {
          _item_1.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
        }
        if (_cursor.isNull(_cursorIndexOfLastGame)) {
          _item_1.lastGame = null;
        } else {
          _item_1.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
        }
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _item_1.isLocal = null;
        } else {
          _item_1.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _item_1.publisher = null;
        } else {
          _item_1.publisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _item_1.folder = null;
        } else {
          _item_1.folder = _cursor.getString(_cursorIndexOfFolder);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _item_1.deleted = null;
        } else {
          _item_1.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfPremium)) {
          _item_1.premium = null;
        } else {
          _item_1.premium = _cursor.getInt(_cursorIndexOfPremium);
        }
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _item_1.disabled = null;
        } else {
          _item_1.disabled = _cursor.getInt(_cursorIndexOfDisabled);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _item_1.lastUsed = null;
        } else {
          _item_1.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        if (_cursor.isNull(_cursorIndexOfUseCount)) {
          _item_1.useCount = null;
        } else {
          _item_1.useCount = _cursor.getInt(_cursorIndexOfUseCount);
        }
        if (_cursor.isNull(_cursorIndexOfChildIndex)) {
          _item_1.childIndex = null;
        } else {
          _item_1.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDirty)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
        }
        _item_1.isDirty = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfGameTime)) {
          _item_1.gameTime = null;
        } else {
          _item_1.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
          _item_1.displayMode = null;
        } else {
          _item_1.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
        }
        if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
          _item_1.audioPlaybackPosition = null;
        } else {
          _item_1.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row, including those with dd = 1 that the observe methods hide. The order is not
   * guaranteed because the query has no ORDER BY. The result is a new list, and changing it does
   * not touch the table.
   */
  @Override
  public List<Book2> getAllBooks() {
    final String _sql = "SELECT * FROM b";
    // No arguments, so the pooled query is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
      final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
      final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
      final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
      // A fresh list per call; callers may keep or change it freely.
      final List<Book2> _result = new ArrayList<Book2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Book2 _item;
        _item = new Book2();
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _item.rowId = null;
        } else {
          _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.productId = null;
        } else {
          _item.productId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _item.cover = null;
        } else {
          _item.cover = _cursor.getBlob(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _item.chapters = null;
        } else {
          _item.chapters = _cursor.getBlob(_cursorIndexOfChapters);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item.downloadUrl = null;
        } else {
          _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
          _item.lastReadChapter = null;
        } else {
          _item.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
        }
        if (_cursor.isNull(_cursorIndexOfLastScroll)) {
          _item.lastScroll = null;
        } else {
          _item.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
        }
        if (_cursor.isNull(_cursorIndexOfLastGame)) {
          _item.lastGame = null;
        } else {
          _item.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
        }
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _item.isLocal = null;
        } else {
          _item.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _item.publisher = null;
        } else {
          _item.publisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _item.folder = null;
        } else {
          _item.folder = _cursor.getString(_cursorIndexOfFolder);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _item.deleted = null;
        } else {
          _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfPremium)) {
          _item.premium = null;
        } else {
          _item.premium = _cursor.getInt(_cursorIndexOfPremium);
        }
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _item.disabled = null;
        } else {
          _item.disabled = _cursor.getInt(_cursorIndexOfDisabled);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _item.lastUsed = null;
        } else {
          _item.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        if (_cursor.isNull(_cursorIndexOfUseCount)) {
          _item.useCount = null;
        } else {
          _item.useCount = _cursor.getInt(_cursorIndexOfUseCount);
        }
        if (_cursor.isNull(_cursorIndexOfChildIndex)) {
          _item.childIndex = null;
        } else {
          _item.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDirty)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
        }
        _item.isDirty = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfGameTime)) {
          _item.gameTime = null;
        } else {
          _item.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
          _item.displayMode = null;
        } else {
          _item.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
        }
        if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
          _item.audioPlaybackPosition = null;
        } else {
          _item.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData holding the rows with dd != 1, sorted by t. A row whose dd is NULL is left
   * out as well, because NULL != 1 is not true in SQL; only rows whose dd holds a value other than
   * 1 appear.
   */
  @Override
  public LiveData<List<Book2>> observeAllBooks() {
    final String _sql = "SELECT * FROM b WHERE dd != 1 ORDER BY t";
    // The query takes no arguments and is acquired once for the whole life of the returned
    // LiveData, so every rerun reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches table b. Each time b changes while the LiveData has active observers,
    // the callable below runs again and the new list is posted. The false argument means the query
    // is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"b"}, false, new Callable<List<Book2>>() {
      @Override
      public List<Book2> call() throws Exception {
        // call runs on Room's query executor each time the data is recomputed, not on the thread
        // that called observeAllBooks.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
          final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
          final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
          final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
          final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
          final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
          final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
          final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
          final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
          final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
          final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
          final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
          final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
          final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
          final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
          // A new list is built on every run, so a list already handed to observers is never
          // changed by a later run.
          final List<Book2> _result = new ArrayList<Book2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Book2 _item;
            _item = new Book2();
            if (_cursor.isNull(_cursorIndexOfRowId)) {
              _item.rowId = null;
            } else {
              _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
            }
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _item.productId = null;
            } else {
              _item.productId = _cursor.getString(_cursorIndexOfProductId);
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _item.author = null;
            } else {
              _item.author = _cursor.getString(_cursorIndexOfAuthor);
            }
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _item.cover = null;
            } else {
              _item.cover = _cursor.getBlob(_cursorIndexOfCover);
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.description = null;
            } else {
              _item.description = _cursor.getString(_cursorIndexOfDescription);
            }
            if (_cursor.isNull(_cursorIndexOfChapters)) {
              _item.chapters = null;
            } else {
              _item.chapters = _cursor.getBlob(_cursorIndexOfChapters);
            }
            if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
              _item.downloadUrl = null;
            } else {
              _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
            }
            if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
              _item.lastReadChapter = null;
            } else {
              _item.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
            }
            if (_cursor.isNull(_cursorIndexOfLastScroll)) {
              _item.lastScroll = null;
            } else {
              _item.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
            }
            if (_cursor.isNull(_cursorIndexOfLastGame)) {
              _item.lastGame = null;
            } else {
              _item.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
            }
            if (_cursor.isNull(_cursorIndexOfIsLocal)) {
              _item.isLocal = null;
            } else {
              _item.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
            }
            if (_cursor.isNull(_cursorIndexOfPublisher)) {
              _item.publisher = null;
            } else {
              _item.publisher = _cursor.getString(_cursorIndexOfPublisher);
            }
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _item.folder = null;
            } else {
              _item.folder = _cursor.getString(_cursorIndexOfFolder);
            }
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _item.deleted = null;
            } else {
              _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
            }
            if (_cursor.isNull(_cursorIndexOfPremium)) {
              _item.premium = null;
            } else {
              _item.premium = _cursor.getInt(_cursorIndexOfPremium);
            }
            if (_cursor.isNull(_cursorIndexOfDisabled)) {
              _item.disabled = null;
            } else {
              _item.disabled = _cursor.getInt(_cursorIndexOfDisabled);
            }
            if (_cursor.isNull(_cursorIndexOfLastUsed)) {
              _item.lastUsed = null;
            } else {
              _item.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
            }
            if (_cursor.isNull(_cursorIndexOfUseCount)) {
              _item.useCount = null;
            } else {
              _item.useCount = _cursor.getInt(_cursorIndexOfUseCount);
            }
            if (_cursor.isNull(_cursorIndexOfChildIndex)) {
              _item.childIndex = null;
            } else {
              _item.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
            }
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsDirty)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
            }
            _item.isDirty = _tmp == null ? null : _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfGameTime)) {
              _item.gameTime = null;
            } else {
              _item.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
            }
            if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
              _item.displayMode = null;
            } else {
              _item.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
            }
            if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
              _item.audioPlaybackPosition = null;
            } else {
              _item.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement has to stay usable for the next rerun.
          _cursor.close();
        }
      }

      // The statement is released when this callable is garbage collected, since every
      // recomputation of the LiveData reuses it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Works like observeAllBooks, but sorts by la_us with the largest value first and uses t to
   * break ties. SQLite sorts NULL lowest, so in DESC order rows with no la_us come after all rows
   * that have one, and are ordered among themselves by t.
   */
  @Override
  public LiveData<List<Book2>> observeRecentBooks() {
    final String _sql = "SELECT * FROM b WHERE dd != 1 ORDER BY la_us DESC, t";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches table b, so a write through updateReadingState or updateUserProgress that changes
    // la_us reorders the posted list on the next run.
    return database.getInvalidationTracker().createLiveData(new String[] {"b"}, false, new Callable<List<Book2>>() {
      @Override
      public List<Book2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
          final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
          final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
          final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
          final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
          final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
          final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
          final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
          final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
          final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
          final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
          final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
          final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
          final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
          final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
          final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
          final List<Book2> _result = new ArrayList<Book2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Book2 _item;
            _item = new Book2();
            if (_cursor.isNull(_cursorIndexOfRowId)) {
              _item.rowId = null;
            } else {
              _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
            }
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _item.productId = null;
            } else {
              _item.productId = _cursor.getString(_cursorIndexOfProductId);
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _item.author = null;
            } else {
              _item.author = _cursor.getString(_cursorIndexOfAuthor);
            }
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _item.cover = null;
            } else {
              _item.cover = _cursor.getBlob(_cursorIndexOfCover);
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.description = null;
            } else {
              _item.description = _cursor.getString(_cursorIndexOfDescription);
            }
            if (_cursor.isNull(_cursorIndexOfChapters)) {
              _item.chapters = null;
            } else {
              _item.chapters = _cursor.getBlob(_cursorIndexOfChapters);
            }
            if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
              _item.downloadUrl = null;
            } else {
              _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
            }
            if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
              _item.lastReadChapter = null;
            } else {
              _item.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
            }
            if (_cursor.isNull(_cursorIndexOfLastScroll)) {
              _item.lastScroll = null;
            } else {
              _item.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
            }
            if (_cursor.isNull(_cursorIndexOfLastGame)) {
              _item.lastGame = null;
            } else {
              _item.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
            }
            if (_cursor.isNull(_cursorIndexOfIsLocal)) {
              _item.isLocal = null;
            } else {
              _item.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
            }
            if (_cursor.isNull(_cursorIndexOfPublisher)) {
              _item.publisher = null;
            } else {
              _item.publisher = _cursor.getString(_cursorIndexOfPublisher);
            }
            if (_cursor.isNull(_cursorIndexOfFolder)) {
              _item.folder = null;
            } else {
              _item.folder = _cursor.getString(_cursorIndexOfFolder);
            }
            if (_cursor.isNull(_cursorIndexOfDeleted)) {
              _item.deleted = null;
            } else {
              _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
            }
            if (_cursor.isNull(_cursorIndexOfPremium)) {
              _item.premium = null;
            } else {
              _item.premium = _cursor.getInt(_cursorIndexOfPremium);
            }
            if (_cursor.isNull(_cursorIndexOfDisabled)) {
              _item.disabled = null;
            } else {
              _item.disabled = _cursor.getInt(_cursorIndexOfDisabled);
            }
            if (_cursor.isNull(_cursorIndexOfLastUsed)) {
              _item.lastUsed = null;
            } else {
              _item.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
            }
            if (_cursor.isNull(_cursorIndexOfUseCount)) {
              _item.useCount = null;
            } else {
              _item.useCount = _cursor.getInt(_cursorIndexOfUseCount);
            }
            if (_cursor.isNull(_cursorIndexOfChildIndex)) {
              _item.childIndex = null;
            } else {
              _item.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
            }
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsDirty)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
            }
            _item.isDirty = _tmp == null ? null : _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfGameTime)) {
              _item.gameTime = null;
            } else {
              _item.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
            }
            if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
              _item.displayMode = null;
            } else {
              _item.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
            }
            if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
              _item.audioPlaybackPosition = null;
            } else {
              _item.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared statement once this callable is collected, as in observeAllBooks.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks a row up by _id. The id is a primitive long and is always bound, so there is no NULL
   * case; an id with no row returns null.
   */
  @Override
  public Book2 getBookById(final long bookId) {
    final String _sql = "SELECT * FROM b WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
      final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
      final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
      final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
      final Book2 _result;
      // The delete and update statements use _id as the row's key, so at most one row is expected
      // here; even so, only the first row read is mapped.
      if (_cursor.moveToFirst()) {
        _result = new Book2();
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _result.rowId = null;
        } else {
          _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.productId = null;
        } else {
          _result.productId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.author = null;
        } else {
          _result.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _result.cover = null;
        } else {
          _result.cover = _cursor.getBlob(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _result.chapters = null;
        } else {
          _result.chapters = _cursor.getBlob(_cursorIndexOfChapters);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _result.downloadUrl = null;
        } else {
          _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
          _result.lastReadChapter = null;
        } else {
          _result.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
        }
        if (_cursor.isNull(_cursorIndexOfLastScroll)) {
          _result.lastScroll = null;
        } else {
          _result.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
        }
        if (_cursor.isNull(_cursorIndexOfLastGame)) {
          _result.lastGame = null;
        } else {
          _result.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
        }
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _result.isLocal = null;
        } else {
          _result.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _result.publisher = null;
        } else {
          _result.publisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _result.folder = null;
        } else {
          _result.folder = _cursor.getString(_cursorIndexOfFolder);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _result.deleted = null;
        } else {
          _result.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfPremium)) {
          _result.premium = null;
        } else {
          _result.premium = _cursor.getInt(_cursorIndexOfPremium);
        }
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _result.disabled = null;
        } else {
          _result.disabled = _cursor.getInt(_cursorIndexOfDisabled);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _result.lastUsed = null;
        } else {
          _result.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        if (_cursor.isNull(_cursorIndexOfUseCount)) {
          _result.useCount = null;
        } else {
          _result.useCount = _cursor.getInt(_cursorIndexOfUseCount);
        }
        if (_cursor.isNull(_cursorIndexOfChildIndex)) {
          _result.childIndex = null;
        } else {
          _result.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDirty)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
        }
        _result.isDirty = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfGameTime)) {
          _result.gameTime = null;
        } else {
          _result.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
          _result.displayMode = null;
        } else {
          _result.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
        }
        if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
          _result.audioPlaybackPosition = null;
        } else {
          _result.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
        }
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
  public Book2 getSampleBook(final String productId) {
    // This is the i_s = 1 counterpart of getBookByProductId. A row with i_s 0 or NULL is never returned
    // here even when b_i matches.
    final String _sql = "SELECT * FROM b WHERE LOWER(b_i) = ? AND i_s = 1";
    // One argument slot for the product id bound below. A null id binds NULL, so that call finds
    // nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productId);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
      final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
      final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
      final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
      final Book2 _result;
      // A match yields one Book2 whose isLocal is 1, guaranteed by the i_s filter; no match yields
      // null.
      if (_cursor.moveToFirst()) {
        _result = new Book2();
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _result.rowId = null;
        } else {
          _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _result.productId = null;
        } else {
          _result.productId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.author = null;
        } else {
          _result.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _result.cover = null;
        } else {
          _result.cover = _cursor.getBlob(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _result.chapters = null;
        } else {
          _result.chapters = _cursor.getBlob(_cursorIndexOfChapters);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _result.downloadUrl = null;
        } else {
          _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
          _result.lastReadChapter = null;
        } else {
          _result.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
        }
        if (_cursor.isNull(_cursorIndexOfLastScroll)) {
          _result.lastScroll = null;
        } else {
          _result.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
        }
        if (_cursor.isNull(_cursorIndexOfLastGame)) {
          _result.lastGame = null;
        } else {
          _result.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
        }
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _result.isLocal = null;
        } else {
          _result.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _result.publisher = null;
        } else {
          _result.publisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _result.folder = null;
        } else {
          _result.folder = _cursor.getString(_cursorIndexOfFolder);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _result.deleted = null;
        } else {
          _result.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfPremium)) {
          _result.premium = null;
        } else {
          _result.premium = _cursor.getInt(_cursorIndexOfPremium);
        }
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _result.disabled = null;
        } else {
          _result.disabled = _cursor.getInt(_cursorIndexOfDisabled);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _result.lastUsed = null;
        } else {
          _result.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        if (_cursor.isNull(_cursorIndexOfUseCount)) {
          _result.useCount = null;
        } else {
          _result.useCount = _cursor.getInt(_cursorIndexOfUseCount);
        }
        if (_cursor.isNull(_cursorIndexOfChildIndex)) {
          _result.childIndex = null;
        } else {
          _result.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDirty)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
        }
        _result.isDirty = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfGameTime)) {
          _result.gameTime = null;
        } else {
          _result.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
          _result.displayMode = null;
        } else {
          _result.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
        }
        if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
          _result.audioPlaybackPosition = null;
        } else {
          _result.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the rows with is_di = 1 whose i_s is 0 or NULL, so flagged i_s = 1 rows are left out.
   * Rows whose is_di is 0, or NULL as clearDirtyFlags leaves it, are not returned.
   */
  @Override
  public List<Book2> getDirtyBooks() {
    final String _sql = "SELECT * FROM b WHERE is_di = 1 AND (i_s = 0 OR i_s IS NULL)";
    // No arguments, so the pooled query has zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "b_i");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chs");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "d_u");
      final int _cursorIndexOfLastReadChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfLastScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfLastGame = CursorUtil.getColumnIndexOrThrow(_cursor, "g_n");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "i_s");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "f");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "dd");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "desa");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "la_us");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "us_ct");
      final int _cursorIndexOfChildIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_in");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_di");
      final int _cursorIndexOfGameTime = CursorUtil.getColumnIndexOrThrow(_cursor, "gtm");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "di_mo");
      final int _cursorIndexOfAudioPlaybackPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "au_po");
      // Returns an empty list, not null, when no row is flagged.
      final List<Book2> _result = new ArrayList<Book2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Book2 _item;
        _item = new Book2();
        if (_cursor.isNull(_cursorIndexOfRowId)) {
          _item.rowId = null;
        } else {
          _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        }
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _item.productId = null;
        } else {
          _item.productId = _cursor.getString(_cursorIndexOfProductId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _item.cover = null;
        } else {
          _item.cover = _cursor.getBlob(_cursorIndexOfCover);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _item.chapters = null;
        } else {
          _item.chapters = _cursor.getBlob(_cursorIndexOfChapters);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item.downloadUrl = null;
        } else {
          _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLastReadChapter)) {
          _item.lastReadChapter = null;
        } else {
          _item.lastReadChapter = _cursor.getInt(_cursorIndexOfLastReadChapter);
        }
        if (_cursor.isNull(_cursorIndexOfLastScroll)) {
          _item.lastScroll = null;
        } else {
          _item.lastScroll = _cursor.getInt(_cursorIndexOfLastScroll);
        }
        if (_cursor.isNull(_cursorIndexOfLastGame)) {
          _item.lastGame = null;
        } else {
          _item.lastGame = _cursor.getInt(_cursorIndexOfLastGame);
        }
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _item.isLocal = null;
        } else {
          _item.isLocal = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _item.publisher = null;
        } else {
          _item.publisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        if (_cursor.isNull(_cursorIndexOfFolder)) {
          _item.folder = null;
        } else {
          _item.folder = _cursor.getString(_cursorIndexOfFolder);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _item.deleted = null;
        } else {
          _item.deleted = _cursor.getInt(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfPremium)) {
          _item.premium = null;
        } else {
          _item.premium = _cursor.getInt(_cursorIndexOfPremium);
        }
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _item.disabled = null;
        } else {
          _item.disabled = _cursor.getInt(_cursorIndexOfDisabled);
        }
        if (_cursor.isNull(_cursorIndexOfLastUsed)) {
          _item.lastUsed = null;
        } else {
          _item.lastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        }
        if (_cursor.isNull(_cursorIndexOfUseCount)) {
          _item.useCount = null;
        } else {
          _item.useCount = _cursor.getInt(_cursorIndexOfUseCount);
        }
        if (_cursor.isNull(_cursorIndexOfChildIndex)) {
          _item.childIndex = null;
        } else {
          _item.childIndex = _cursor.getInt(_cursorIndexOfChildIndex);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDirty)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDirty);
        }
        _item.isDirty = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfGameTime)) {
          _item.gameTime = null;
        } else {
          _item.gameTime = _cursor.getInt(_cursorIndexOfGameTime);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
          _item.displayMode = null;
        } else {
          _item.displayMode = _cursor.getString(_cursorIndexOfDisplayMode);
        }
        if (_cursor.isNull(_cursorIndexOfAudioPlaybackPosition)) {
          _item.audioPlaybackPosition = null;
        } else {
          _item.audioPlaybackPosition = _cursor.getDouble(_cursorIndexOfAudioPlaybackPosition);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets f and is_di on every row whose _id is in ids. The number of placeholders depends on ids,
   * so the statement is compiled fresh on each call instead of coming from a shared holder.
   */
  @Override
  public void updateFolderForIds(final String folder, final List<Long> ids, final boolean isDirty) {
    this.database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE b SET f = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" , is_di = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE _id IN (");
    final int _inputSize = ids.size();
    // For ids [5, 9] the SQL is UPDATE b SET f = ? , is_di = ? WHERE _id IN (?,?), with arguments
    // folder, 1 or 0, 5 and 9. An empty list gives IN (), which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // compileStatement prepares this call's SQL directly on the database. A null ids list would
    // already have thrown at size().
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    if (folder == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, folder);
    }
    // is_di is always 1 or 0 here. The id arguments start at index 3 because indexes 1 and 2 hold
    // folder and this flag.
    _stmt.bindLong(2, isDirty ? 1L : 0L);
    int _argIndex = 3;
    for (Long _item : ids) {
      // A null id binds NULL, which matches nothing inside IN, so it is skipped without error.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The update runs in its own transaction, so all the listed rows change together, or, if it
    // throws, none do.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
