/*
 * Creates and upgrades the SQLite file "books.db" at schema version 37, assembling each CREATE
 * statement from the column-name interfaces of this package. onCreate builds every table on a
 * fresh install and seeds the sample book rows. onUpgrade applies numbered steps, each guarded by
 * the stored version, so a file several versions behind runs every step above its version in
 * written order. The context supplies the asset images, the external files directory from which
 * sample folders are cleared, and the localized publisher string.
 */
package com.fenteria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import app.analytics.CrashReporter;

import com.fenteria.ResourceIds;
import com.fenteria.book.BookDatabase;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BookDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    public static final String DATABASE_NAME = "books.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version the next
     * time the file is opened.
     */
    public static final int DATABASE_VERSION = 37;
    /**
     * Bound to the single '?' in the description filter of onUpgrade's first step, so it must keep
     * exactly one entry. Its name without the extension is also the sample folder deleted there.
     */
    private static final String[] SAMPLE_ARCHIVES = {
            "3_Reti_Sample.zip",
    };
    /**
     * Bound the same way to one '?' by deleteSampleRows, so it too must keep one entry.
     */
    private static final String[] TEST_ARCHIVES = {
            "test.zip",
    };
    private final Context context;

    public BookDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * Inserts one row per BOOK_IDS entry. AUTHORS, BOOK_ZIP_NAMES, CHESS_DATA and ASSET_PATHS must be
     * at least as long. The title repeats the id. The description holds the zip name, which the
     * sample deletes match on. A failed insert returns -1 and is not checked.
     */
    private void insertSampleBooks(SQLiteDatabase db) {
        for(int i = 0; i < AppConstants.BOOK_IDS.length; ++i) {
            ContentValues values = new ContentValues();
            values.put(BookColumns.BOOK_ID_COLUMN, AppConstants.BOOK_IDS[i]);
            values.put(BookColumns.TITLE_COLUMN, AppConstants.BOOK_IDS[i]);
            values.put(BookColumns.AUTHOR_COLUMN, AppConstants.AUTHORS[i]);
            // readAssetBytes gives null when the asset can't be read, so the row still goes in,
            // with a null image.
            byte[] imageBytes = readAssetBytes(i);
            values.put(BookColumns.IMAGE_COLUMN, imageBytes);
            values.put(BookColumns.DESCRIPTION_COLUMN, AppConstants.BOOK_ZIP_NAMES[i]);
            byte[] chessData = AppUtils.serialize(AppConstants.CHESS_DATA[i]);
            values.put(BookColumns.CHESS_DATA_COLUMN, chessData);
            values.put(BookColumns.CATEGORY_COLUMN, 0);
            values.put(BookColumns.SORT_COLUMN, 0);
            values.put(BookColumns.GROUP_NUMBER_COLUMN, 0);
            values.putNull(BookColumns.DOWNLOAD_URL_COLUMN);
            values.put(BookColumns.IS_SAMPLE_COLUMN, BookColumns.SAMPLE_YES);
            values.put(BookColumns.DESCRIPTION_ALT_COLUMN, BookColumns.DESCRIPTION_ALT_ON);
            db.insert(BookColumns.BOOK_TABLE, "", values);
        }
    }

    /**
     * Inserts only the book at index 2 of the AppConstants arrays, with the same fields as the
     * sample loop. Unlike that loop, it fills the folder column with DEFAULT_FOLDER and does not
     * set desa. Only onUpgrade calls it.
     */
    private void insertMainBook(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(BookColumns.BOOK_ID_COLUMN, AppConstants.BOOK_IDS[2]);
        values.put(BookColumns.TITLE_COLUMN, AppConstants.BOOK_IDS[2]);
        values.put(BookColumns.AUTHOR_COLUMN, AppConstants.AUTHORS[2]);
        byte[] imageBytes = readAssetBytes(2);
        values.put(BookColumns.IMAGE_COLUMN, imageBytes);
        values.put(BookColumns.DESCRIPTION_COLUMN, AppConstants.BOOK_ZIP_NAMES[2]);
        byte[] chessData = AppUtils.serialize(AppConstants.CHESS_DATA[2]);
        values.put(BookColumns.CHESS_DATA_COLUMN, chessData);
        values.put(BookColumns.CATEGORY_COLUMN, 0);
        values.put(BookColumns.SORT_COLUMN, 0);
        values.put(BookColumns.GROUP_NUMBER_COLUMN, 0);
        values.putNull(BookColumns.DOWNLOAD_URL_COLUMN);
        values.put(BookColumns.IS_SAMPLE_COLUMN, BookColumns.SAMPLE_YES);
        values.put(BookColumns.FOLDER_COLUMN, BookColumns.DEFAULT_FOLDER);
        db.insert(BookColumns.BOOK_TABLE, "", values);
    }

    /**
     * Rebuilds table b with the layout from BookDatabase.buildBooksTableSql. It copies the rows to
     * temp_books, drops and recreates b, copies them back and drops the temp table. The order
     * matters because between the drop and the restore the rows exist only in temp_books. The
     * elapsed milliseconds go to the crash log.
     */
    private static void migrateBooksTable(SQLiteDatabase database) {
        long startTime = System.currentTimeMillis();
        String tempTableName = "temp_books";

        // create temp table with same structure
        createBooksTableNamed(database, tempTableName);

        // copy data
        StringBuilder insertSql = new StringBuilder();
        insertSql.append("INSERT INTO ").append(tempTableName);
        // SELECT * copies by column position, so the old b and the new layout need the same column
        // count, or SQLite rejects the insert. They also need a matching column order, or values
        // land in the wrong columns.
        insertSql.append(" SELECT * FROM ").append(BookColumns.BOOK_TABLE);
        database.execSQL(insertSql.toString());

        // recreate books table
        database.execSQL("DROP TABLE " + BookColumns.BOOK_TABLE);
        createBooksTableNamed(database, BookColumns.BOOK_TABLE);

        // restore data
        insertSql = new StringBuilder();
        insertSql.append("INSERT INTO ").append(BookColumns.BOOK_TABLE);
        insertSql.append(" SELECT * FROM ").append(tempTableName);
        database.execSQL(insertSql.toString());

        // drop temp table
        database.execSQL("DROP TABLE " + tempTableName);
        long time = System.currentTimeMillis() - startTime;
        CrashReporter.logMessage("Books table migration, " + time + " ms");
    }


    /**
     * Takes the table name as a parameter so the same layout serves both the temp copy and the
     * rebuilt b.
     */
    private static void createBooksTableNamed(SQLiteDatabase db, String tableName) {
        db.execSQL(BookDatabase.buildBooksTableSql(tableName).toString());
    }

    private void createBookmarkTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(BookmarkColumns.BOOKMARK_TABLE).append(" ");
        sql.append("(");
        sql.append(BookmarkColumns.ROW_ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(BookmarkColumns.BOOKMARK_BOOK_UID_COLUMN).append(" TEXT, ");
        sql.append(BookmarkColumns.BOOK_ID_COLUMN).append(" TEXT, ");
        sql.append(BookmarkColumns.BOOKMARK_NAME_COLUMN).append(" TEXT, ");
        sql.append(BookmarkColumns.CHAPTER_COLUMN).append(" INTEGER, ");
        sql.append(BookmarkColumns.STATE_COLUMN).append(" INTEGER, ");
        sql.append(BookmarkColumns.POSITION_INDEX_COLUMN).append(" INTEGER, ");
        // New bookmarks default to PENDING_VALUE (1), so getUnsynced returns them until they are
        // marked synced. "if not exists" lets the version-6 step run on a file that already has
        // the table.
        sql.append(BookmarkColumns.SYNC_COLUMN).append(" INTEGER DEFAULT ").append(SyncColumns.PENDING_VALUE).append(", ");
        sql.append(BookmarkColumns.DELETED_COLUMN).append(" INTEGER DEFAULT ").append(SyncColumns.NOT_DELETED_VALUE);
        sql.append(") ");
        db.execSQL(sql.toString());
    }

    /**
     * Fresh installs get this column list through onCreate; files upgraded from below 24 get b's
     * layout from BookDatabase.buildBooksTableSql instead.
     */
    private void createBookTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(BookColumns.BOOK_TABLE).append(" ");
        sql.append("(");
        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(BookColumns.BOOK_ID_COLUMN).append(" TEXT, ");
        sql.append(BookColumns.TITLE_COLUMN).append(" TEXT, ");
        sql.append(BookColumns.AUTHOR_COLUMN).append(" TEXT, ");
        sql.append(BookColumns.IMAGE_COLUMN).append(" BLOB, ");
        sql.append(BookColumns.DESCRIPTION_COLUMN).append(" TEXT, ");
        sql.append(BookColumns.CHESS_DATA_COLUMN).append(" BLOB, ");
        sql.append(BookColumns.DOWNLOAD_URL_COLUMN).append(" TEXT, ");
        sql.append(BookColumns.CATEGORY_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(BookColumns.SORT_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(BookColumns.GROUP_NUMBER_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(BookColumns.IS_SAMPLE_COLUMN).append(" INTEGER DEFAULT 0,");
        sql.append(BookColumns.PUBLISHER_COLUMN).append(" TEXT ,");
        // The 'Main' default matches BookColumns.DEFAULT_FOLDER.
        sql.append(BookColumns.FOLDER_COLUMN).append(" TEXT DEFAULT 'Main',");
        sql.append(BookColumns.DELETED_COLUMN).append(" INTEGER DEFAULT 0,");
        sql.append(BookColumns.PUZZLES_COLUMN).append(" INTEGER DEFAULT 0,");
        sql.append(BookColumns.DESCRIPTION_ALT_COLUMN).append(" INTEGER DEFAULT 0,");
        sql.append(BookColumns.LAST_USED_COLUMN).append(" INTEGER,");
        sql.append(BookColumns.USE_COUNT_COLUMN).append(" INTEGER DEFAULT 0,");
        sql.append(BookColumns.CHAPTER_INDEX_COLUMN).append(" INTEGER,");
        sql.append(BookColumns.IS_DISPLAYED_COLUMN).append(" INTEGER,");
        sql.append(BookColumns.GTM_COLUMN).append(" INTEGER, ");
        sql.append(BookColumns.DISPLAY_MODE_COLUMN).append(" TEXT, ");
        sql.append(BookColumns.AUTO_POSITION_COLUMN).append(" REAL ");
        sql.append(") ");
        db.execSQL(sql.toString());
    }

    private static void createGtscTable(SQLiteDatabase db) {
        db.execSQL(buildGtscTableSql());
    }

    private static String buildGtscTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(GtscTable.GTSC_TABLE).append(" ");
        sql.append("(");
        // bi is the primary key, so the table holds at most one row per book. sc is NOT NULL with
        // default 1, the PENDING_VALUE, so rows start pending.
        sql.append(GtscTable.BOOK_ID_COLUMN).append(" TEXT PRIMARY KEY NOT NULL, ");
        sql.append(GtscTable.CREATED_COLUMN).append(" INTEGER, ");
        sql.append(GtscTable.ACCESS_TIME_COLUMN).append(" INTEGER, ");
        sql.append(GtscTable.DURATION_COLUMN).append(" INTEGER, ");
        sql.append(GtscTable.CORRECT_COLUMN).append(" INTEGER, ");
        sql.append(GtscTable.LAST_USED_COLUMN).append(" INTEGER, ");
        sql.append(GtscTable.SYNC_COLUMN).append(" INTEGER NOT NULL DEFAULT 1");
        sql.append(") ");
        return sql.toString();
    }

    private void createMuTable(SQLiteDatabase db) {
        String sql = buildMuTableSql();
        db.execSQL(sql);
    }

    public static String buildMuTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(MutationTable.MUTATIONS_TABLE).append(" ");
        sql.append("(");
        sql.append(MutationTable.ID_COLUMN).append(" TEXT PRIMARY KEY, ");
        sql.append(MutationTable.BOOK_ID_COLUMN).append(" TEXT, ");
        sql.append(MutationTable.CHANGE_TYPE_COLUMN).append(" INTEGER, ");
        sql.append(MutationTable.CHANNEL_COLUMN).append(" TEXT, ");
        sql.append(MutationTable.TOKEN_COLUMN).append(" TEXT, ");
        sql.append(MutationTable.TIMESTAMP_COLUMN).append(" INTEGER, ");
        // sc has no default, so a row inserted without it holds NULL there, which neither
        // getUnsynced (sc = 1) nor deleteSynced (sc = 0) matches.
        sql.append(MutationTable.SYNC_COLUMN).append(" INTEGER, ");
        sql.append(MutationTable.DELETED_COLUMN).append(" INTEGER DEFAULT 0,");
        sql.append(MutationTable.METADATA_COLUMN).append(" TEXT ");
        sql.append(") ");
        return sql.toString();
    }

    private void createNotesTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(NotesTable.NOTES_TABLE).append(" ");
        sql.append("(");
        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(NotesTable.NOTE_ID_COLUMN).append(" TEXT, ");
        sql.append(NotesTable.BOOK_ID_COLUMN).append(" TEXT, ");
        sql.append(NotesTable.NOTE_TEXT_COLUMN).append(" TEXT, ");
        sql.append(NotesTable.CHAPTER_COLUMN).append(" INTEGER, ");
        sql.append(NotesTable.SEQUENCE_COLUMN).append(" INTEGER, ");
        sql.append(NotesTable.CHAPTER_INDEX_COLUMN).append(" INTEGER, ");
        sql.append(NotesTable.CHECKSUM_COLUMN).append(" TEXT, ");
        sql.append(NotesTable.UPDATED_COLUMN).append(" INTEGER, ");
        // Notes start pending (1) and not deleted (0).
        sql.append(NotesTable.SYNC_COLUMN).append(" INTEGER DEFAULT ").append(NotesTable.PENDING_VALUE).append(", ");
        sql.append(NotesTable.DELETED_COLUMN).append(" INTEGER DEFAULT ").append(NotesTable.NOT_DELETED_VALUE);
        sql.append(") ");
        db.execSQL(sql.toString());
    }

    /**
     * Creates ph and then its index. The index statement has no IF NOT EXISTS, so calling this
     * while the index exists throws. Step 18 therefore drops ph, which in SQLite also drops its
     * index, before calling this again.
     */
    private void createPuzzleHistoryTables(SQLiteDatabase db) {
        String sql = buildPhTableSql();
        db.execSQL(sql);
        sql = buildPuzzleIndexSql();
        db.execSQL(sql);
    }

    public static String buildPuzzleIndexSql() {
        StringBuilder sql = new StringBuilder();
        // The table name ph is written literally and equals PUZZLE_HISTORY_TABLE. A leading book
        // id column lets the index serve lookups by book id alone as well as by book id and
        // chapter.
        sql.append("CREATE INDEX idx_puzzle_history ON ph (");
        sql.append(PuzzleHistoryTable.BOOK_ID_COLUMN).append(",");
        sql.append(PuzzleHistoryTable.CHAPTER_COLUMN);
        sql.append(")");
        return sql.toString();
    }

    private String buildPhTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(PuzzleHistoryTable.PUZZLE_HISTORY_TABLE).append(" ");
        sql.append("(");
        sql.append(PuzzleHistoryTable.ID_COLUMN).append(" TEXT PRIMARY KEY, ");
        sql.append(PuzzleHistoryTable.BOOK_ID_COLUMN).append(" TEXT, ");
        sql.append(PuzzleHistoryTable.CHAPTER_COLUMN).append(" INTEGER, ");
        // Status holds a PuzzleStatus ordinal and defaults to PENDING (0).
        sql.append(PuzzleHistoryTable.STATUS_COLUMN).append(" INTEGER DEFAULT ").append(PuzzleHistoryTable.PuzzleStatus.PENDING.ordinal()).append(", ");
        sql.append(PuzzleHistoryTable.INDEX_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(PuzzleHistoryTable.TITLE_COLUMN).append(" TEXT, ");
        sql.append(PuzzleHistoryTable.SOLVED_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(PuzzleHistoryTable.FAILED_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(PuzzleHistoryTable.TIMESTAMP_COLUMN).append(" INTEGER, ");
        // sc defaults to 0, the SYNCED_VALUE, unlike the notes and progress tables, so history
        // rows count as synced unless the insert sets sc.
        sql.append(PuzzleHistoryTable.SYNC_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(PuzzleHistoryTable.DELETED_COLUMN).append(" INTEGER DEFAULT 0");
        sql.append(") ");
        return sql.toString();
    }

    private void createPuzzleProgressTable(SQLiteDatabase db) {
        String sql = buildPtTableSql();
        db.execSQL(sql);
    }

    private String buildPtTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(PuzzleProgressTable.PUZZLE_PROGRESS_TABLE).append(" ");
        sql.append("(");
        sql.append(PuzzleProgressTable.ID_COLUMN).append(" TEXT PRIMARY KEY, ");
        sql.append(PuzzleProgressTable.BOOK_ID_COLUMN).append(" TEXT, ");
        sql.append(PuzzleProgressTable.CHAPTER_COLUMN).append(" INTEGER, ");
        // Status defaults to NOT_STARTED (0), sc to PENDING_VALUE (1) and dd to NOT_DELETED_VALUE
        // (0).
        sql.append(PuzzleProgressTable.STATUS_COLUMN).append(" INTEGER DEFAULT ").append(PuzzleProgressTable.ProgressStatus.NOT_STARTED.ordinal()).append(", ");
        sql.append(PuzzleProgressTable.LAST_POSITION_COLUMN).append(" INTEGER DEFAULT 0, ");
        sql.append(PuzzleProgressTable.SYNC_COLUMN).append(" INTEGER DEFAULT ").append(PuzzleProgressTable.PENDING_VALUE).append(", ");
        sql.append(PuzzleProgressTable.DELETED_COLUMN).append(" INTEGER DEFAULT ").append(PuzzleProgressTable.NOT_DELETED_VALUE);
        sql.append(") ");
        return sql.toString();
    }

    private void createPeriodTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(ReadingPeriodTable.READING_PERIOD_TABLE).append(" ");
        sql.append("(");
        sql.append(ReadingPeriodTable.ROW_ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(ReadingPeriodTable.BOOK_ID_COLUMN).append(" TEXT, ");
        // Count, start and end are NOT NULL, so an insert missing any of them fails.
        sql.append(ReadingPeriodTable.COUNT_COLUMN).append(" INTEGER NOT NULL, ");
        sql.append(ReadingPeriodTable.START_TIME_COLUMN).append(" INTEGER NOT NULL, ");
        sql.append(ReadingPeriodTable.END_TIME_COLUMN).append(" INTEGER NOT NULL");
        sql.append(") ");
        db.execSQL(sql.toString());
    }

    private static void createRecordTable(SQLiteDatabase db) {
        db.execSQL(buildRecordTableSql());
    }

    private void deleteSampleRows(SQLiteDatabase db) {
        String whereClause = BookColumns.DESCRIPTION_COLUMN + "=?";
        // Deletes book rows whose description equals the test archive name, which binds the one
        // '?'.
        db.delete(BookColumns.BOOK_TABLE, whereClause, TEST_ARCHIVES);
    }

    private static String buildRecordTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(RecordTable.RECORD_TABLE).append(" ");
        sql.append("(");
        // bi is the primary key, so there is one record row per book.
        sql.append(RecordTable.BOOK_ID_COLUMN).append(" TEXT PRIMARY KEY NOT NULL, ");
        sql.append(RecordTable.RECORD_ID_COLUMN).append(" TEXT, ");
        sql.append(RecordTable.RECORD_TYPE_COLUMN).append(" INTEGER, ");
        sql.append(RecordTable.TITLE_COLUMN).append(" TEXT, ");
        sql.append(RecordTable.DESCRIPTION_COLUMN).append(" TEXT, ");
        sql.append(RecordTable.TIMESTAMP_COLUMN).append(" INTEGER, ");
        sql.append(RecordTable.IGNORED_COLUMN).append(" INTEGER DEFAULT 0 NOT NULL, ");
        // There is no default here, so rows inserted without sc hold NULL and match neither the
        // pending nor the synced filter.
        sql.append(RecordTable.SYNC_COLUMN).append(" INTEGER, ");
        sql.append(RecordTable.DELETED_COLUMN).append(" INTEGER DEFAULT 0");
        sql.append(") ");
        return sql.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The book table must exist before insertSampleBooks fills it; the other tables don't
        // depend on one another.
        createBookTable(sqLiteDatabase);
        insertSampleBooks(sqLiteDatabase);
        createBookmarkTable(sqLiteDatabase);
        createNotesTable(sqLiteDatabase);
        createPuzzleProgressTable(sqLiteDatabase);
        createPuzzleHistoryTables(sqLiteDatabase);
        createMuTable(sqLiteDatabase);
        createRecordTable(sqLiteDatabase);
        createGtscTable(sqLiteDatabase);
        createPeriodTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Steps run in written order, each only when the stored version is under its threshold: a
        // file at 1 passes through all of them, and one at 25 runs only the last. SQLiteOpenHelper
        // runs this in one transaction, so an uncaught exception from any step rolls back every
        // step and keeps the old version. The try blocks around some ALTERs stop a duplicate
        // column from doing that.
        CrashReporter.logMessage("onUpgrade old: " + oldVersion + " new: " + newVersion);
        // Removes the old sample rows, which are inserted again after step 20, and the sample's
        // extracted folder. A delete failure is only printed, so the upgrade continues.
        if(oldVersion < 2) {
            String whereClause = BookColumns.DESCRIPTION_COLUMN + "=?";
            sqLiteDatabase.delete(BookColumns.BOOK_TABLE, whereClause, SAMPLE_ARCHIVES);
            File dataDir = context.getExternalFilesDir(null);
            // The folder is named after the archive without its extension and sits under the app's
            // external files directory.
            File sampleDir = new File(dataDir, FileUtils.stripFileExtension(SAMPLE_ARCHIVES[0]));
            try {
                FileUtils.deleteRecursively(sampleDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 3) {
            // Adds the group number column (default 0) that insertSampleBooks and insertMainBook
            // write.
            String sql = "ALTER TABLE b ADD g_n INTEGER DEFAULT 0";
            sqLiteDatabase.execSQL(sql);
        }
        if(oldVersion < 4) {
            File dataDir = context.getExternalFilesDir(null);
            // Removes only the extracted folder of the first BOOK_ZIP_NAMES entry; no rows change.
            File sampleDir = new File(dataDir, FileUtils.stripFileExtension(AppConstants.BOOK_ZIP_NAMES[0]));
            try {
                FileUtils.deleteRecursively(sampleDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 6) {
            createBookmarkTable(sqLiteDatabase);
        }
        if(oldVersion < 7) {
            createNotesTable(sqLiteDatabase);
        }

        if(oldVersion < 8) {
            deleteSampleRows(sqLiteDatabase);
        }

        if(oldVersion < 9) {
            String sql = "ALTER TABLE b ADD p TEXT";
            sqLiteDatabase.execSQL(sql);
        }
        if(oldVersion < 10) {
            // New and existing rows get 'Main' in the folder column.
            String sql = "ALTER TABLE b ADD f TEXT DEFAULT 'Main'";
            sqLiteDatabase.execSQL(sql);
        }
        // The main book row sets the folder column, so it goes in once f exists.
        if(oldVersion < 5) {
            insertMainBook(sqLiteDatabase);
        }
        if(oldVersion < 11) {
            String sql = "ALTER TABLE b ADD dd INTEGER DEFAULT 0";
            sqLiteDatabase.execSQL(sql);
        }
        // Runs for every file below 12, so one that just passed step 11 tries to add dd again. The
        // duplicate-column SQLException is swallowed, so this step adds dd only where it is
        // missing.
        if(oldVersion < 12) {
            try {
                String sql = "ALTER TABLE b ADD dd INTEGER DEFAULT 0";
                sqLiteDatabase.execSQL(sql);
            } catch (SQLException e) {
            }
        }
        if(oldVersion < 13) {
            createPuzzleProgressTable(sqLiteDatabase);
            createPuzzleHistoryTables(sqLiteDatabase);
        }
        if(oldVersion < 14) {
            createMuTable(sqLiteDatabase);
            // A file at 7 or later had the notes table without these four columns. Below 7, step 7
            // has just created the table with them, and adding them again would throw. Existing
            // notes get sc 1 (pending) and dd 0.
            if(oldVersion >= 7) {
                String sql = "ALTER TABLE no ADD c_i INTEGER ";
                sqLiteDatabase.execSQL(sql);
                sql = "ALTER TABLE no ADD ch TEXT ";
                sqLiteDatabase.execSQL(sql);
                sql = "ALTER TABLE no ADD sc INTEGER DEFAULT 1";
                sqLiteDatabase.execSQL(sql);
                sql = "ALTER TABLE no ADD dd INTEGER DEFAULT 0";
                sqLiteDatabase.execSQL(sql);
            }
        }
        if(oldVersion < 16) {
            String sql = "ALTER TABLE b ADD pz INTEGER DEFAULT 0";
            sqLiteDatabase.execSQL(sql);
        }
        // Drops ph with its rows and index and recreates both. For a file below 13, this replaces
        // the tables step 13 has just created.
        if(oldVersion < 18) {
            StringBuilder phSql = new StringBuilder();
            phSql.append("DROP TABLE ").append(PuzzleHistoryTable.PUZZLE_HISTORY_TABLE);
            sqLiteDatabase.execSQL(phSql.toString());
            createPuzzleHistoryTables(sqLiteDatabase);
        }
        if(oldVersion < 19) {
            String sql = "UPDATE b SET f = 'Main' WHERE f= 'all'";
            sqLiteDatabase.execSQL(sql);
        }
        if(oldVersion < 20) {
            // Removes two books by id before adding desa. The ALTER sits in a try, so a file that
            // already has desa keeps upgrading.
            String sql = "DELETE FROM b WHERE b_i IN ('On Life and Chess', 'True Lies')";
            sqLiteDatabase.execSQL(sql);
            try {
                sql = "ALTER TABLE b ADD desa INTEGER DEFAULT 0";
                sqLiteDatabase.execSQL(sql);
            } catch (SQLiteException e) {
            }
        }
        // Sample rows removed at step 2 go in here, once g_n and desa exist.
        if(oldVersion < 2) {
            insertSampleBooks(sqLiteDatabase);
        }
        if(oldVersion < 21) {
            try {
                String sql = "ALTER TABLE b ADD la_us INTEGER";
                sqLiteDatabase.execSQL(sql);
            } catch (SQLiteException e) {
            }
        }
        if(oldVersion < 22) {
            // The folder is updated before the publisher because the second statement rewrites p,
            // after which the filter p = 'chesspub' would match nothing. Both statements write the
            // localized publisher string.
            String publisher = context.getString(ResourceIds.String.chess_publishing);
            String sql = "UPDATE b SET f = ? WHERE p = 'chesspub'";
            sqLiteDatabase.execSQL(sql, new Object[] {publisher});
            sql = "UPDATE b SET p = ? WHERE p = 'chesspub'";
            sqLiteDatabase.execSQL(sql, new Object[] {publisher});
        }
        if(oldVersion < 24) {
            migrateBooksTable(sqLiteDatabase);
        }
        if(oldVersion < 25) {
            createRecordTable(sqLiteDatabase);
        }
        // us_ct defaults to 0; catching the SQLiteException lets a file that already has the
        // column continue.
        if(oldVersion < 26) {
            try {
                String sql = "ALTER TABLE b ADD us_ct INTEGER  DEFAULT 0";
                sqLiteDatabase.execSQL(sql);
            } catch (SQLiteException e) {
            }
        }
    }

    /**
     * Reads the whole asset at ASSET_PATHS[i] one byte at a time into a buffer that starts at 500
     * bytes and grows, so a 1,200-byte image yields a 1,200-byte array. Any Throwable, such as a
     * missing asset or an index past the array's end, is printed and gives null.
     * Try-with-resources closes the asset stream.
     */
    byte[] readAssetBytes(int i) {
        byte[] imageBytes = null;
        try (InputStream inputStream = context.getAssets().open(AppConstants.ASSET_PATHS[i])) {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            int capacity = 500;
            ByteArrayOutputStream buf = new ByteArrayOutputStream(capacity);
            int result = bis.read();
            while(result !=-1) {
                byte b=(byte)result;
                buf.write(b);
                result = bis.read();
            }
            imageBytes = buf.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return imageBytes;
    }
}
