/*
 * Defines the Room database over the books.db file, exposing four DAOs and a chain of hand-written
 * migrations that carry older on-device schemas up to version 37. getInstance builds one shared
 * instance under LOCK, first letting BookDatabaseHelper create the file on a fresh install, then
 * forces a writable open so that pending migrations run straight away. Each migration logs its
 * step through CrashReporter and mostly adds columns or creates tables, many through executeSafely
 * so a column or table that already exists does not abort the upgrade. The private builders return
 * the CREATE TABLE text that several migrations share, and appContext must be set before any
 * migration that reads string resources runs.
 */
package com.fenteria.book;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.analytics.CrashReporter;

import com.fenteria.R;
import com.fenteria.db.BookDatabaseHelper;
import com.fenteria.db.PuzzleHistoryTable;
import com.fenteria.db.PuzzleProgressTable;
import com.fenteria.guessthemove.GtmScoreDao;
import com.fenteria.guessthemove.GtmScoreEntity;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.BookReviewDao;
import com.fenteria.streakstats.ReadingProgressDao;
import com.fenteria.streakstats.ReadingProgressEntity;

/**
 * Room checks the opened file against these entities and this version; raising the version needs a
 * Migration ending at the new value, or Room cannot open an older file.
 */
@Database( entities = {Book2.class, BookReview.class, GtmScoreEntity.class,
                       ReadingProgressEntity.class},
          version = 37 )
public abstract class BookDatabase extends RoomDatabase {

    // Room generates the bodies of these abstract getters.
    public abstract BookDao getBookDao();
    public abstract BookReviewDao getReviewDao();
    public abstract GtmScoreDao getGuessTheMoveDao();
    public abstract ReadingProgressDao getStreakStatsDao();

    // Assigned only inside the LOCK block in getInstance and read outside it afterwards.
    private static BookDatabase INSTANCE;
    // Taken in getInstance and again in buildDatabase on the same thread; Java monitors are
    // reentrant, so the nested acquire does not block.
    static final Object LOCK = new Object();

    private static final String TAG = "BookDatabase";
    private static final String DATABASE_NAME = "books.db";
    // Overwritten with the application context on every getInstance call, before the database is
    // built; migration 21→22 reads string resources through it, so it must be set before Room runs
    // migrations.
    private static Context appContext;

    // Only logs: a file at version 1 jumps straight to 18 with no statements, and Room then
    // continues along the later migrations.
    static final Migration           MIGRATION_1_18 = new Migration(1, 18) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 1 -> 18" );
        }
    };
    static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 18 -> 19" );
            // Two exact-case updates, so only 'all' and 'All' are matched; 22→23 later repeats
            // this with LOWER to cover any other casing.
            database.execSQL( "UPDATE b SET f = 'Main' WHERE f= 'all'" );
            database.execSQL( "UPDATE b SET f = 'Main' WHERE f= 'All'" );
        }
    };
    static final Migration           MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 19 -> 20" );
            // Deletes the books with the two listed b_i values before adding desa; existing rows
            // receive 0 from the column default.
            database.execSQL( "DELETE FROM b WHERE b_i IN ('On Life and Chess', 'True Lies')" );
            database.execSQL( "ALTER TABLE b ADD desa INTEGER DEFAULT 0" );
        }
    };
    static final Migration           MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 20 -> 21" );
            // No default is given, so existing rows read NULL in la_us.
            database.execSQL( "ALTER TABLE b ADD la_us INTEGER" );
        }
    };
    static final Migration           MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 21 -> 22" );
            // Order matters: f is set while p still equals 'chesspub'; if the two updates were
            // swapped, this WHERE would match no rows because p would already be rewritten.
            database.execSQL( "UPDATE b SET f = ? WHERE p = 'chesspub'", new Object[]{ appContext.getString( R.string.chess_publishing ) } );
            database.execSQL( "UPDATE b SET p = ? WHERE p = 'chesspub'", new Object[]{ appContext.getString( R.string.chess_publishing ) } );
            // Copies b out and back into a table built from buildBooksTableSql; the SELECT *
            // copies need b to have exactly its 18 columns in the same order, and any error aborts
            // this migration.
            rebuildBooksTable( database );
            CrashReporter.logMessage( "migrate 21 -> 22 done" );
        }
    };
    static final Migration      MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 22 -> 23" );
            // LOWER makes the match case-insensitive, so 'all', 'All' and 'ALL' all become 'Main'.
            database.execSQL( "UPDATE b SET f = 'Main' WHERE LOWER(f)= 'all'" );
            CrashReporter.logMessage( "migrate 22 -> 23 done" );
        }
    };
    static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        // Kept, even though it does nothing, so that Room has a step from 23 to 24; without it no
        // path would connect the versions on either side.
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            // No schema changes
        }
    };
    static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            // The table SQL uses "if not exists", so the second call in 28→29 does nothing when rw
            // is already present.
            createRwTable( database );
        }
    };
    static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 25 -> 26" );
            // If us_ct already exists, the duplicate-column SQLiteException is swallowed and the
            // upgrade continues.
            executeSafely( database, "ALTER TABLE b ADD us_ct INTEGER DEFAULT 0" );
        }
    };
    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 26 -> 27" );

            // These add the c_i, sc and dd columns to bm; sc defaults to 1 and dd to 0 on existing
            // rows.
            executeSafely( database, "ALTER TABLE bm ADD c_i INTEGER ");
            executeSafely( database, "ALTER TABLE bm ADD sc INTEGER DEFAULT 1" );
            executeSafely( database, "ALTER TABLE bm ADD dd INTEGER DEFAULT 0" );

            executeSafely( database, "ALTER TABLE b ADD ch_in INTEGER");
            executeSafely( database, "ALTER TABLE b ADD is_di INTEGER");
            // Rows whose c is greater than zero get is_di = 1; the rest keep NULL, since is_di has
            // no default.
            executeSafely( database, "UPDATE b SET is_di = 1 WHERE c > 0");

            // Columns that may already exist; failures are ignored
            executeSafely( database, "ALTER TABLE b ADD la_us INTEGER");
            executeSafely( database, "ALTER TABLE b ADD desa INTEGER DEFAULT 0" );
            // pz also appears in the books table definition, so files rebuilt by 21→22 already
            // have it and this statement fails silently.
            executeSafely( database, "ALTER TABLE b ADD pz INTEGER DEFAULT 0" );

            executeSafely( database, "ALTER TABLE b ADD us_ct INTEGER DEFAULT 0" );

            executeSafely( database, "ALTER TABLE b ADD dd INTEGER DEFAULT 0" );
        }
    };

    // Room picks, from the current version, the migration that reaches furthest, so a version-10
    // file takes 10→26 and then 26→27 onward, skipping 18→19 through 25→26 entirely.
    static final Migration MIGRATION_10_26 = new Migration(10, 26) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {

            CrashReporter.logMessage( "migrate 10 -> 26" );
        }
    };

    // With the same rule, a file at 12 or 16 jumps straight to 30 and then runs only 30→31 through
    // 36→37, so the statements in 26→27 through 29→30 never run for it.
    static final Migration MIGRATION_12_30 = new Migration(12, 30) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {

            CrashReporter.logMessage( "migrate 12 -> 30" );
        }
    };

    static final Migration MIGRATION_16_30 = new Migration(16, 30) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {

            CrashReporter.logMessage( "migrate 16 -> 30" );
        }
    };
    static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {

            CrashReporter.logMessage( "migrate 27 -> 28" );

            // Both statements share one try, so an SQLiteException from the ALTER, for example
            // when gtm already exists, also skips creating gtsc.
            try {
                // Guess the move
                database.execSQL( "ALTER TABLE b ADD gtm INTEGER");
                database.execSQL( buildGtscTableSql());

            } catch ( SQLiteException e ) {
                // ignore
            }

        }
    };
    static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {

            CrashReporter.logMessage( "migrate 28 -> 29" );

            // Adds upd to table no; 29→30 and 30→31 issue the same statement, and any
            // duplicate-column error is swallowed there.
            executeSafely( db, "ALTER TABLE no ADD upd INTEGER" );

            // Rebuild the books table through a temporary copy
            long t = System.currentTimeMillis();

            // The temporary table uses the 22-column extended definition; the INSERT below only
            // succeeds if b currently has exactly 22 columns in that order.
            String res = "temp_books";
            // Run through executeSafely, with "if not exists" in the SQL, so an existing
            // temp_books is kept rather than failing here.
            executeSafely( db, buildExtendedBooksTableSql( res ).toString() );
            try {
                // Only this INSERT is called directly, so it is the statement whose failure
                // reaches the catch; errors from the DROP and RENAME are swallowed inside
                // executeSafely.
                db.execSQL( "INSERT INTO " + res + " SELECT * FROM " + "b" );
                executeSafely( db, "DROP TABLE " + "b" );
                executeSafely( db, "ALTER TABLE " + res + " RENAME TO " + "b" );
            } catch ( SQLiteException e ) {
                // On a failed copy the temporary table is dropped and b is left with its old
                // columns.
                executeSafely( db, "DROP TABLE " + res );
            }

            // Logs the elapsed milliseconds of the rebuild.
            CrashReporter.logMessage( "Books table migration, " + ( System.currentTimeMillis() - t ) + " ms" );

            // Creates rw if it is missing; files that took 24→25 already have it.
            createRwTable( db );
        }
    };

    static final Migration MIGRATION_29_30 = new Migration( 29, 30 ) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {

            CrashReporter.logMessage( "migrate 29 -> 30" );

            // Each column add is independent, so one already-present column does not stop the
            // others.
            executeSafely( db, "ALTER TABLE no ADD c_i INTEGER " );

            executeSafely( db, "ALTER TABLE no ADD ch TEXT " );
            executeSafely( db, "ALTER TABLE no ADD upd INTEGER " );

            executeSafely( db, "ALTER TABLE no ADD sc INTEGER DEFAULT 1" );
            executeSafely( db, "ALTER TABLE no ADD dd INTEGER DEFAULT 0" );

            // Creates pt with its status default taken from the PuzzleProgressTable enum.
            executeSafely( db, buildPtTableSql() );

            // The index is created after ph because it is defined on ph; it has no "if not
            // exists", so on a repeat run the error is swallowed by executeSafely.
            executeSafely( db, buildPhTableSql() );
            executeSafely( db, buildPuzzleHistoryIndexSql() );

            // mu is created here without md, which 31→32 adds afterwards.
            executeSafely( db, buildMuTableSql() );
        }
    };
    static final Migration MIGRATION_30_31 = new Migration( 30, 31 ) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {
            CrashReporter.logMessage( "migrate 30 -> 31" );
            // For files that already have upd, the duplicate-column error is ignored; for files
            // that skipped 28→29, this is where upd first appears.
            executeSafely( db, "ALTER TABLE no ADD upd INTEGER" );
        }
    };
    static final Migration MIGRATION_31_32 = new Migration( 31, 32 ) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {
            CrashReporter.logMessage( "migrate 31 -> 32" );
            // Adds md as TEXT; existing mu rows get NULL.
            executeSafely( db, "ALTER TABLE mu ADD md TEXT" );
        }
    };
    static final Migration MIGRATION_32_33 = new Migration( 32, 33 ) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {
            CrashReporter.logMessage( "migrate 32 -> 33" );

            executeSafely( db, "ALTER TABLE pt ADD sc INTEGER DEFAULT 1" );
            executeSafely( db, "ALTER TABLE pt ADD dd INTEGER DEFAULT 0" );

            executeSafely( db, "ALTER TABLE ph ADD sc INTEGER DEFAULT 0" );
            executeSafely( db, "ALTER TABLE ph ADD dd INTEGER DEFAULT 0" );

            // Marks sc = 1 for history rows whose status is above PENDING's ordinal; the ordinal
            // is put into the SQL when the migration runs, so reordering PuzzleStatus changes
            // which rows match.
            executeSafely( db, "UPDATE ph SET sc = '1' WHERE s> " +
                               PuzzleHistoryTable.PuzzleStatus.PENDING.ordinal() );
        }
    };
    static final Migration MIGRATION_33_34 = new Migration(33, 34) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase database ) {
            CrashReporter.logMessage( "migrate 33 -> 34" );

            // Creates rp only if it is absent.
            createTimeRangeTable( database );
        }
    };
    static final Migration MIGRATION_34_35 = new Migration(34, 35) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {
            CrashReporter.logMessage( "migrate 34 -> 35" );
            // SQLite only allows adding a NOT NULL column with a non-null default, so existing
            // gtsc rows receive sc = 1.
            executeSafely( db, "ALTER TABLE gtsc ADD sc INTEGER NOT NULL DEFAULT 1" );
        }
    };
    static final Migration MIGRATION_35_36 = new Migration(35, 36) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {
            CrashReporter.logMessage( "migrate 35 -> 36" );
            // Adds di_mo as TEXT; existing rows read NULL.
            executeSafely( db, "ALTER TABLE b ADD di_mo TEXT" );
        }
    };
    static final Migration MIGRATION_36_37 = new Migration(36, 37) {
        @Override
        public void migrate( @NonNull SupportSQLiteDatabase db ) {
            CrashReporter.logMessage( "migrate 36 -> 37" );
            // Adds au_po as REAL with no default, so existing rows read NULL.
            executeSafely( db, "ALTER TABLE b ADD au_po REAL" );
        }
    };

    // c, st and et are NOT NULL with no defaults, so every insert into rp must supply all three;
    // _id is generated.
    private static void createTimeRangeTable( SupportSQLiteDatabase db ) {
        db.execSQL(
                "create table if not exists " + "rp" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bi" + " TEXT, " +
                "c" + " INTEGER NOT NULL, " +
                "st" + " INTEGER NOT NULL, " +
                "et" + " INTEGER NOT NULL" +
                ") "
        );
    }

    private static void createRwTable( SupportSQLiteDatabase db ) {
        db.execSQL( buildRwTableSql() );
    }

    // Swallows only SQLiteException, which is used for statements that may already have been
    // applied; any other exception still propagates and fails the migration.
    private static void executeSafely( SupportSQLiteDatabase database, String sql ) {
        try {
            database.execSQL( sql );
        } catch ( SQLiteException ignore ) {}
    }

    // bi is the text primary key, so gtsc holds at most one row per bi value.
    private static String buildGtscTableSql() {

        return "create table if not exists " + "gtsc" + " (" +
                "bi" + " TEXT PRIMARY KEY NOT NULL, " +
                "cr" + " INTEGER, " +
                "at" + " INTEGER, " +
                "du" + " INTEGER, " +
                "cro" + " INTEGER, " +
                "lu" + " INTEGER " +
               ") ";
    }

    // Keyed by bi; ig is NOT NULL with default 0, and dd defaults to 0 as in the other tables.
    private static String buildRwTableSql() {
        return
                "create table if not exists " + "rw" + " (" +
                        "bi" + " TEXT PRIMARY KEY NOT NULL, " +
                        "rid" + " TEXT, " +
                        "rt" + " INTEGER, " +
                        "ti" + " TEXT, " +
                        "de" + " TEXT, " +
                        "ts" + " INTEGER, " +
                        "ig" + " INTEGER DEFAULT 0 NOT NULL, " +
                        "sc" + " INTEGER, " +
                        "dd" + " INTEGER DEFAULT 0" +
                        ") ";
    }

    public static BookDatabase getInstance( Context context ) {
        // Assigned before the lock so that buildDatabase and later migrations can read it.
        appContext = context.getApplicationContext();

        synchronized ( LOCK ) {
        if ( INSTANCE == null ) {
            // On a fresh install BookDatabaseHelper creates every table (Room's four among them)
            // and the sample rows; Room then validates that schema and adopts the file.
            if ( !appContext.getDatabasePath( DATABASE_NAME ).exists() ) new BookDatabaseHelper( appContext ).getWritableDatabase().close();
            // Built at most once per process, since the null check and the assignment both happen
            // under LOCK.
            INSTANCE = buildDatabase();
        }
        }

        try {
            // Room runs migrations and schema checks when the file is first opened, so this call
            // makes upgrade failures surface here; on failure the message is logged, the open
            // helper is closed, and the same INSTANCE is still returned.
            INSTANCE.getOpenHelper().getWritableDatabase();
        } catch ( Exception e ) {
            String message = e.getMessage();
            CrashReporter.logMessage( "Caught DB excp: " + message + ". Lets delete DB and re-create" );
            INSTANCE.getOpenHelper().close();
        }

        return INSTANCE;
    }

    // The order of the migrations passed below does not matter, because Room indexes each one by
    // its start and end version.
    private static BookDatabase buildDatabase() {
        // Serialises concurrent builds. The INSTANCE null check in getInstance happens inside
        // this lock.
        synchronized ( LOCK ) {
            return Room.databaseBuilder( appContext, BookDatabase.class, DATABASE_NAME )
                    .addMigrations( MIGRATION_1_18,
                                    MIGRATION_18_19,
                                    MIGRATION_19_20,
                                    MIGRATION_20_21,
                                    MIGRATION_21_22,
                                    MIGRATION_22_23,
                                    MIGRATION_23_24,
                                    MIGRATION_24_25,
                                    MIGRATION_25_26,
                                    MIGRATION_10_26,
                                    MIGRATION_12_30,
                                    MIGRATION_16_30,
                                    MIGRATION_26_27,
                                    MIGRATION_27_28,
                                    MIGRATION_28_29,
                                    MIGRATION_29_30,
                                    MIGRATION_30_31,
                                    MIGRATION_31_32,
                                    MIGRATION_32_33,
                                    MIGRATION_33_34,
                                    MIGRATION_34_35,
                                    MIGRATION_35_36,
                                    MIGRATION_36_37 )
                    .build();
        }
    }

    // Copies b into temp_books, drops b, recreates b from the same definition and copies the rows
    // back; every step uses execSQL directly, so any failure propagates to the 21→22 migration.
    private static void rebuildBooksTable( SupportSQLiteDatabase database ) {
        long t = System.currentTimeMillis();

        String temp = "temp_books";
        createBooksTable( database, temp );
        database.execSQL( "INSERT INTO " + temp + " SELECT * FROM " + "b" );
        database.execSQL( "DROP TABLE b" );

        createBooksTable( database, "b" );
        database.execSQL( "INSERT INTO b SELECT * FROM " + temp );
        database.execSQL( "DROP TABLE " + temp );

        CrashReporter.logMessage( "Books table migration, " + ( System.currentTimeMillis() - t ) + " ms" );
    }

    private static void createBooksTable( SupportSQLiteDatabase db, String s ) {
        db.execSQL( buildBooksTableSql( s ).toString() );
    }

    // Returns a StringBuilder, which callers turn into text with toString; the 18 columns are in
    // the order the SELECT * copies depend on, and f defaults to 'Main', the value migrations
    // 18→19 and 22→23 normalise 'all' to.
    public static StringBuilder buildBooksTableSql( String res ) {
        return new StringBuilder()
                .append( "create table if not exists " ).append( res ).append( " (" )
                .append( "_id" ).append( " INTEGER PRIMARY KEY AUTOINCREMENT, " )
                .append( "b_i" ).append( " TEXT, " )
                .append( "t" ).append( " TEXT, " )
                .append( "a" ).append( " TEXT, " )
                .append( "i" ).append( " BLOB, " )
                .append( "d" ).append( " TEXT, " )
                .append( "chs" ).append( " BLOB, " )
                .append( "d_u" ).append( " TEXT, " )
                .append( "c" ).append( " INTEGER DEFAULT 0, " )
                .append( "s" ).append( " INTEGER DEFAULT 0, " )
                .append( "g_n" ).append( " INTEGER DEFAULT 0, " )
                .append( "i_s" ).append( " INTEGER DEFAULT 0," )
                .append( "p" ).append( " TEXT ," )
                .append( "f" ).append( " TEXT DEFAULT 'Main'," )
                .append( "dd" ).append( " INTEGER DEFAULT 0," )
                .append( "pz" ).append( " INTEGER DEFAULT 0," )
                .append( "desa" ).append( " INTEGER DEFAULT 0," )
                .append( "la_us" ).append( " INTEGER" )
                .append( ") " );
    }

    // Matches buildBooksTableSql and then appends us_ct, ch_in, is_di and gtm, for 22 columns;
    // 28→29 copies b into it column by column in that order.
    private static StringBuilder buildExtendedBooksTableSql( String res ) {
        return new StringBuilder()
                .append( "create table if not exists " ).append( res ).append( " (" )
                .append( "_id" ).append( " INTEGER PRIMARY KEY AUTOINCREMENT, " )
                .append( "b_i" ).append( " TEXT, " )
                .append( "t" ).append( " TEXT, " )
                .append( "a" ).append( " TEXT, " )
                .append( "i" ).append( " BLOB, " )
                .append( "d" ).append( " TEXT, " )
                .append( "chs" ).append( " BLOB, " )
                .append( "d_u" ).append( " TEXT, " )
                .append( "c" ).append( " INTEGER DEFAULT 0, " )
                .append( "s" ).append( " INTEGER DEFAULT 0, " )
                .append( "g_n" ).append( " INTEGER DEFAULT 0, " )
                .append( "i_s" ).append( " INTEGER DEFAULT 0," )
                .append( "p" ).append( " TEXT ," )
                .append( "f" ).append( " TEXT DEFAULT 'Main'," )
                .append( "dd" ).append( " INTEGER DEFAULT 0," )
                .append( "pz" ).append( " INTEGER DEFAULT 0," )
                .append( "desa" ).append( " INTEGER DEFAULT 0," )
                .append( "la_us" ).append( " INTEGER," )
                .append( "us_ct" ).append( " INTEGER DEFAULT 0," )
                .append( "ch_in" ).append( " INTEGER," )
                .append( "is_di" ).append( " INTEGER," )
                .append( "gtm" ).append( " INTEGER " )
                .append( ") " );
    }

    // id is a text primary key; dd defaults to 0 and the other columns to NULL.
    private static String buildMuTableSql() {
        return
        "create table if not exists " + "mu" + " (" +
        "id"               + " TEXT PRIMARY KEY, "     +
        "bi"            + " TEXT, "                 +
        "c"            + " INTEGER, "              +
        "ch"        + " TEXT, "                 +
        "t"              + " TEXT, "                 +
        "ts"        + " INTEGER, "              +
        "sc"           + " INTEGER, "              +
        "dd"       + " INTEGER DEFAULT 0"      +
        ") ";
    }

    // Indexes ph on (bi, c); without "if not exists" it fails when the index is already present,
    // so callers wrap it in executeSafely.
    private static String buildPuzzleHistoryIndexSql() {
        return "CREATE INDEX idx_puzzle_history ON " + "ph" +
                " (" + "bi" + "," + "c" + ")";
    }

    private static String buildPhTableSql() {
        // The status default is PENDING's ordinal, read when the SQL is built, so the stored
        // number follows the enum's declaration order.
        String defVal = " INTEGER DEFAULT " + PuzzleHistoryTable.PuzzleStatus.PENDING.ordinal() + ", ";
        return
        "create table if not exists " + "ph" + " (" +
                "id"             + " TEXT PRIMARY KEY, " +
                "bi"     + " TEXT, " +
                "c"        + " INTEGER, " +
                "s"         + defVal                +
                "i"   + " INTEGER DEFAULT 0, " +
                "til"            + " TEXT, "             +
                "so"         + " INTEGER DEFAULT 0, "+
                "fa"         + " INTEGER DEFAULT 0, "+
                "ts"      + " INTEGER " + ") ";
    }

    private static String buildPtTableSql() {
        // The status default is NOT_STARTED's ordinal, and lp defaults to 0 for new pt rows.
        String defVal = " INTEGER DEFAULT " + PuzzleProgressTable.ProgressStatus.NOT_STARTED.ordinal() + ", ";

        return
        "create table if not exists " + "pt" + " (" +
                "id"          + " TEXT PRIMARY KEY, " +
                "bi"  + " TEXT, " +
                "c"     + " INTEGER, " +
                "s"      + defVal                +
                "lp" + " INTEGER DEFAULT 0 ) ";
    }

}
