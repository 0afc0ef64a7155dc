/*
 * Opens the app's SQLite database through Room. It creates the tables on first run, checks an
 * existing file against the expected columns on each open, and hands out one lazily built DAO per
 * table group. createOpenHelper wires a RoomOpenHelper delegate into the helper factory taken from
 * the configuration. The delegate's onOpen stores the database and starts the invalidation
 * tracker, which lets LiveData queries such as BookDao.observeAllBooks run again when their tables
 * change. clearAllTables empties every table in one transaction.
 */
package com.fenteria.book;

import com.fenteria.guessthemove.GtmScoreDao;
import com.fenteria.guessthemove.GtmScoreDaoImpl;
import com.fenteria.reviews.BookReviewDao;
import com.fenteria.reviews.BookReviewDaoImpl;
import com.fenteria.streakstats.ReadingProgressDao;
import com.fenteria.streakstats.ReadingProgressDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database over four tables: b, rw, gtsc and rp. The table names in the tracker, the CREATE
 * statements, the validation block and the delete list in clearAllTables() must all stay in step.
 */
public final class BookDatabase_Impl extends BookDatabase {
  /**
   * Each DAO field stays null until its getter first runs; it is volatile so that an instance
   * published inside the synchronized block is seen fully built by threads that take the unlocked
   * fast path.
   */
  private volatile BookDao bookDao;

  private volatile GtmScoreDao guessTheMoveDao;

  private volatile ReadingProgressDao streakStatsDao;

  private volatile BookReviewDao reviewDao;

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because none of the tables is an FTS shadow table or a view, so a write
    // to a table marks only queries that read that table.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Observers are keyed by these names, so a table left out here would never refresh the queries
    // that read it.
    return new androidx.room.InvalidationTracker(this, shadowTablesMap, viewTables, "b","rw","gtsc","rp");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // 37 is the schema version. The two strings after the delegate are the identity hash that
    // createAllTables writes into room_master_table and a second hash that Room also accepts. On
    // open Room compares the stored hash with both and fails if it matches neither.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(37) {
      @Override
      public void createAllTables(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The column types and DEFAULT clauses here must agree with the Column entries in
        // onValidateSchema; for example, c is INTEGER DEFAULT 0 here and carries default "0"
        // there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `b` (`_id` INTEGER, `b_i` TEXT, `t` TEXT, `a` TEXT, `i` BLOB, `d` TEXT, `chs` BLOB, `d_u` TEXT, `c` INTEGER DEFAULT 0, `s` INTEGER DEFAULT 0, `g_n` INTEGER DEFAULT 0, `i_s` INTEGER DEFAULT 0, `p` TEXT, `f` TEXT DEFAULT 'Main', `dd` INTEGER DEFAULT 0, `pz` INTEGER DEFAULT 0, `desa` INTEGER DEFAULT 0, `la_us` INTEGER, `us_ct` INTEGER DEFAULT 0, `ch_in` INTEGER, `is_di` INTEGER, `gtm` INTEGER, `di_mo` TEXT, `au_po` REAL, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `rw` (`bi` TEXT NOT NULL, `rid` TEXT, `rt` INTEGER, `ti` TEXT, `de` TEXT, `ts` INTEGER, `ig` INTEGER NOT NULL DEFAULT 0, `sc` INTEGER, `dd` INTEGER DEFAULT 0, PRIMARY KEY(`bi`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `gtsc` (`bi` TEXT NOT NULL, `cr` INTEGER, `at` INTEGER, `du` INTEGER, `cro` INTEGER, `lu` INTEGER, `sc` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`bi`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `rp` (`_id` INTEGER, `bi` TEXT, `c` INTEGER NOT NULL, `st` INTEGER NOT NULL, `et` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // Room's bookkeeping table keeps a single row whose identity_hash is checked on every
        // later open.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e82955ad61a992a747f2ceb3f3bcc65')");
      }

      @Override
      public void dropAllTables(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `b`");
        db.execSQL("DROP TABLE IF EXISTS `rw`");
        db.execSQL("DROP TABLE IF EXISTS `gtsc`");
        db.execSQL("DROP TABLE IF EXISTS `rp`");
        // Listeners hear of the wipe only after all four tables are gone.
        if (BookDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BookDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BookDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Runs only for a newly created file, after createAllTables has built the schema.
        if (BookDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BookDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BookDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The database is stored and the tracker started before the user callbacks run, so code in
        // those callbacks can already query and observe.
        BookDatabase_Impl.this.mDatabase = db;
        BookDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (BookDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BookDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BookDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Removes Room's FTS content-sync triggers before migrations run; none of these four
        // tables uses FTS.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Each Column takes a name, an SQL type, a not-null flag, a position in the primary key (0
        // when the column is not part of it) and a default as SQL text. The whole map is compared
        // against what TableInfo.read finds in the file.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsBook = new HashMap<String, androidx.room.util.TableInfo.Column>(24);
        _columnsBook.put("_id", new androidx.room.util.TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsBook.put("b_i", new androidx.room.util.TableInfo.Column("b_i", "TEXT", false, 0, null, 1));
        _columnsBook.put("t", new androidx.room.util.TableInfo.Column("t", "TEXT", false, 0, null, 1));
        _columnsBook.put("a", new androidx.room.util.TableInfo.Column("a", "TEXT", false, 0, null, 1));
        _columnsBook.put("i", new androidx.room.util.TableInfo.Column("i", "BLOB", false, 0, null, 1));
        _columnsBook.put("d", new androidx.room.util.TableInfo.Column("d", "TEXT", false, 0, null, 1));
        _columnsBook.put("chs", new androidx.room.util.TableInfo.Column("chs", "BLOB", false, 0, null, 1));
        _columnsBook.put("d_u", new androidx.room.util.TableInfo.Column("d_u", "TEXT", false, 0, null, 1));
        _columnsBook.put("c", new androidx.room.util.TableInfo.Column("c", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("s", new androidx.room.util.TableInfo.Column("s", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("g_n", new androidx.room.util.TableInfo.Column("g_n", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("i_s", new androidx.room.util.TableInfo.Column("i_s", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("p", new androidx.room.util.TableInfo.Column("p", "TEXT", false, 0, null, 1));
        // The default is compared as SQL text, so it keeps the quotes from DEFAULT 'Main' in the
        // CREATE statement.
        _columnsBook.put("f", new androidx.room.util.TableInfo.Column("f", "TEXT", false, 0, "'Main'", 1));
        _columnsBook.put("dd", new androidx.room.util.TableInfo.Column("dd", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("pz", new androidx.room.util.TableInfo.Column("pz", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("desa", new androidx.room.util.TableInfo.Column("desa", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("la_us", new androidx.room.util.TableInfo.Column("la_us", "INTEGER", false, 0, null, 1));
        _columnsBook.put("us_ct", new androidx.room.util.TableInfo.Column("us_ct", "INTEGER", false, 0, "0", 1));
        _columnsBook.put("ch_in", new androidx.room.util.TableInfo.Column("ch_in", "INTEGER", false, 0, null, 1));
        _columnsBook.put("is_di", new androidx.room.util.TableInfo.Column("is_di", "INTEGER", false, 0, null, 1));
        _columnsBook.put("gtm", new androidx.room.util.TableInfo.Column("gtm", "INTEGER", false, 0, null, 1));
        _columnsBook.put("di_mo", new androidx.room.util.TableInfo.Column("di_mo", "TEXT", false, 0, null, 1));
        _columnsBook.put("au_po", new androidx.room.util.TableInfo.Column("au_po", "REAL", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysBook = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesBook = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoBook = new androidx.room.util.TableInfo("b", _columnsBook, _foreignKeysBook, _indicesBook);
        final androidx.room.util.TableInfo _existingBook = androidx.room.util.TableInfo.read(db, "b");
        // Returns at the first table that differs, so the message names only that table, with its
        // expected and found layouts.
        if (!_infoBook.equals(_existingBook)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "b(com.fenteria.book.Book).\n"
                  + " Expected:\n" + _infoBook + "\n"
                  + " Found:\n" + _existingBook);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRw = new HashMap<String, androidx.room.util.TableInfo.Column>(9);
        _columnsRw.put("bi", new androidx.room.util.TableInfo.Column("bi", "TEXT", true, 1, null, 1));
        _columnsRw.put("rid", new androidx.room.util.TableInfo.Column("rid", "TEXT", false, 0, null, 1));
        _columnsRw.put("rt", new androidx.room.util.TableInfo.Column("rt", "INTEGER", false, 0, null, 1));
        _columnsRw.put("ti", new androidx.room.util.TableInfo.Column("ti", "TEXT", false, 0, null, 1));
        _columnsRw.put("de", new androidx.room.util.TableInfo.Column("de", "TEXT", false, 0, null, 1));
        _columnsRw.put("ts", new androidx.room.util.TableInfo.Column("ts", "INTEGER", false, 0, null, 1));
        // ig is NOT NULL with default 0, so an SQL insert that omits it stores 0 instead of
        // failing.
        _columnsRw.put("ig", new androidx.room.util.TableInfo.Column("ig", "INTEGER", true, 0, "0", 1));
        _columnsRw.put("sc", new androidx.room.util.TableInfo.Column("sc", "INTEGER", false, 0, null, 1));
        _columnsRw.put("dd", new androidx.room.util.TableInfo.Column("dd", "INTEGER", false, 0, "0", 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRw = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRw = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRw = new androidx.room.util.TableInfo("rw", _columnsRw, _foreignKeysRw, _indicesRw);
        final androidx.room.util.TableInfo _existingRw = androidx.room.util.TableInfo.read(db, "rw");
        if (!_infoRw.equals(_existingRw)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "rw(com.fenteria.reviews.BookReview).\n"
                  + " Expected:\n" + _infoRw + "\n"
                  + " Found:\n" + _existingRw);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsGtsc = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        _columnsGtsc.put("bi", new androidx.room.util.TableInfo.Column("bi", "TEXT", true, 1, null, 1));
        _columnsGtsc.put("cr", new androidx.room.util.TableInfo.Column("cr", "INTEGER", false, 0, null, 1));
        _columnsGtsc.put("at", new androidx.room.util.TableInfo.Column("at", "INTEGER", false, 0, null, 1));
        _columnsGtsc.put("du", new androidx.room.util.TableInfo.Column("du", "INTEGER", false, 0, null, 1));
        _columnsGtsc.put("cro", new androidx.room.util.TableInfo.Column("cro", "INTEGER", false, 0, null, 1));
        _columnsGtsc.put("lu", new androidx.room.util.TableInfo.Column("lu", "INTEGER", false, 0, null, 1));
        // In this table sc is NOT NULL and defaults to 1, not 0.
        _columnsGtsc.put("sc", new androidx.room.util.TableInfo.Column("sc", "INTEGER", true, 0, "1", 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysGtsc = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesGtsc = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoGtsc = new androidx.room.util.TableInfo("gtsc", _columnsGtsc, _foreignKeysGtsc, _indicesGtsc);
        final androidx.room.util.TableInfo _existingGtsc = androidx.room.util.TableInfo.read(db, "gtsc");
        if (!_infoGtsc.equals(_existingGtsc)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "gtsc(com.fenteria.guessthemove.GTMScoreEntity).\n"
                  + " Expected:\n" + _infoGtsc + "\n"
                  + " Found:\n" + _existingGtsc);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRp = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        // rp keys on a nullable INTEGER _id, which SQLite uses as the rowid, so a NULL id on
        // insert gets the next free value.
        _columnsRp.put("_id", new androidx.room.util.TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsRp.put("bi", new androidx.room.util.TableInfo.Column("bi", "TEXT", false, 0, null, 1));
        _columnsRp.put("c", new androidx.room.util.TableInfo.Column("c", "INTEGER", true, 0, null, 1));
        _columnsRp.put("st", new androidx.room.util.TableInfo.Column("st", "INTEGER", true, 0, null, 1));
        _columnsRp.put("et", new androidx.room.util.TableInfo.Column("et", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRp = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRp = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRp = new androidx.room.util.TableInfo("rp", _columnsRp, _foreignKeysRp, _indicesRp);
        final androidx.room.util.TableInfo _existingRp = androidx.room.util.TableInfo.read(db, "rp");
        if (!_infoRp.equals(_existingRp)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "rp(com.fenteria.streakstats.ReadingProgressEntity).\n"
                  + " Expected:\n" + _infoRp + "\n"
                  + " Found:\n" + _existingRp);
        }
        // Reached only when all four tables matched.
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4e82955ad61a992a747f2ceb3f3bcc65", "3c029760ead06b38a9ed4047b7f3bf90");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory comes from the configuration, so the helper class is whatever the builder
    // supplied; the name chosen above picks the file, and the helper calls _openCallback on
    // create, open and migrate.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      @androidx.annotation.NonNull final Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are declared, so this list is empty and the required spec set below
    // is empty too.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can
    // check, when the database is built, that every listed converter was supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookDao.class, BookDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BookReviewDao.class, BookReviewDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(GtmScoreDao.class, GtmScoreDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadingProgressDao.class, ReadingProgressDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BookDao getBookDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // inside the lock stops two threads that both saw null from building two instances.
    if (bookDao != null) {
      return bookDao;
    } else {
      // All four getters lock on this database object, so the first call to one getter can briefly
      // block the first call to another.
      synchronized(this) {
        if(bookDao == null) {
          bookDao = new BookDaoImpl(this);
        }
        return bookDao;
      }
    }
  }

  @Override
  public BookReviewDao getReviewDao() {
    if (reviewDao != null) {
      return reviewDao;
    } else {
      synchronized(this) {
        if(reviewDao == null) {
          reviewDao = new BookReviewDaoImpl(this);
        }
        return reviewDao;
      }
    }
  }

  @Override
  public ReadingProgressDao getStreakStatsDao() {
    if (streakStatsDao != null) {
      return streakStatsDao;
    } else {
      synchronized(this) {
        if(streakStatsDao == null) {
          streakStatsDao = new ReadingProgressDaoImpl(this);
        }
        return streakStatsDao;
      }
    }
  }

  @Override
  public GtmScoreDao getGuessTheMoveDao() {
    if (guessTheMoveDao != null) {
      return guessTheMoveDao;
    } else {
      synchronized(this) {
        if(guessTheMoveDao == null) {
          guessTheMoveDao = new GtmScoreDaoImpl(this);
        }
        return guessTheMoveDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // deletes and VACUUM below run synchronously.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together; an exception in any of them rolls back all four.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `b`");
      _db.execSQL("DELETE FROM `rw`");
      _db.execSQL("DELETE FROM `gtsc`");
      _db.execSQL("DELETE FROM `rp`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs whether or not the deletes succeeded; the full checkpoint copies WAL content into the
      // main file before the possible VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // endTransaction leaves it active and the freed space is not reclaimed here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
