/*
 * Reads and writes per-puzzle history rows in the SQLite table "ph", where each row is keyed by an
 * id built from book id, chapter number and puzzle index. Each public method opens its own
 * database through openDatabase and closes it in a finally block, so no connection is held between
 * calls. Entities become column values through toContentValues, and rows are read back through
 * fromCursor, with the status stored as its enum ordinal. Single-row writes set the "sc" column to
 * 1 to flag the row for sync, and replaceAll writes a whole batch inside one transaction.
 */
package com.fenteria.puzzles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenteria.db.BaseSyncDao;
import com.fenteria.db.PuzzleHistoryTable;

import java.util.ArrayList;
import java.util.List;

public class SqlitePuzzleHistoryDao extends BaseSyncDao implements PuzzleHistoryDao {

    private static final String TAG = "k";

    private static final String COUNT_CHAPTER_QUERY = "SELECT COUNT(*) FROM ph WHERE bi = ? AND c = ?";
    // Resets every puzzle of the chapter that is past the pending state back to pending and flags it for sync.
    private static final String UPDATE_CHAPTER_STATUS_QUERY = "UPDATE ph SET s = " + PuzzleHistoryTable.PuzzleStatus.PENDING.ordinal() + ", sc = 1 WHERE bi = ? AND c = ? AND s > " + PuzzleHistoryTable.PuzzleStatus.PENDING.ordinal();

    public SqlitePuzzleHistoryDao(Context context) {
        // Hands the base class the same table name every query here uses, along with the id column
        // that row lookups match on.
        super(context, "ph", "id");
    }


    private void closeDatabase(SQLiteDatabase db) {
        // Null-guarded so callers can close in finally without checking whether the open
        // succeeded.
        if(db != null) db.close();
    }

    private String buildRowId(PuzzlesHistoryEntity puzzlesHistoryEntity) {
        // Builds the composite key, so book "b7", chapter 3, puzzle 12 gives "b7-3-12"; the same
        // entity always maps to the same row.
        return puzzlesHistoryEntity.getBookId() + "-" + puzzlesHistoryEntity.getChapterNo() + "-" + puzzlesHistoryEntity.getIndex();
    }

    private List<ContentValues> toContentValuesList(List<PuzzlesHistoryEntity> puzzlesHistory) {
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        // Builds one set of values per entity, in list order; an empty list gives an empty result.
        for (PuzzlesHistoryEntity ph : puzzlesHistory) {
            contentValuesList.add(toContentValues(ph));
        }
        return contentValuesList;
    }

    @Override
    public List<PuzzlesHistoryEntity> findHistory(String bookId, int chapterNo) {
        SQLiteDatabase db = openDatabase();
        List<PuzzlesHistoryEntity> puzzlesHistoryEntities = new ArrayList<PuzzlesHistoryEntity>();

        try {
            // Selects every column of the chapter's rows; a chapter with no rows yields an empty
            // list, not null.
            Cursor cursor = db.query("ph", null, "bi = ? AND c = ?", new String[] {bookId, String.valueOf(chapterNo)}, null, null, null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    puzzlesHistoryEntities.add(fromCursor(cursor));
                }
                cursor.close();
            }
        } finally {
            closeDatabase(db);
        }

        return puzzlesHistoryEntities;
    }

    @Override
    public boolean addHistory(PuzzlesHistoryEntity puzzlesHistory) {
        SQLiteDatabase db = openDatabase();

        boolean insertCompleted = true;

        try {
            ContentValues values = new ContentValues();
            // Only the progress columns and the sync flag are written; book, chapter, index and
            // title of the stored row stay as they are.
            values.put("s", puzzlesHistory.getStatus().ordinal());
            values.put("so", puzzlesHistory.getSolved());
            values.put("fa", puzzlesHistory.getFailed());
            values.put("ts", puzzlesHistory.getTimestamp());
            values.put("sc", 1);
            int updatedRowCount = db.update("ph", values,"id = ?", new String[] {buildRowId(puzzlesHistory)});
            // Nothing is inserted when no row has the built id, so a missing row is reported as
            // false rather than created.
            if(updatedRowCount <= 0) insertCompleted = false;
        } catch(Exception e) {
            insertCompleted = false;

        } finally {
            closeDatabase(db);
        }

        return insertCompleted;
    }

    @Override
    public void updateHistory(PuzzlesHistoryEntity puzzlesHistory, boolean shouldSync) {
        SQLiteDatabase db = openDatabase();

        try {
            ContentValues values = toContentValues(puzzlesHistory);
            // Without shouldSync, "sc" is left out of the insert and the row gets whatever value
            // the column defaults to.
            if(shouldSync) values.put("sc", 1);
            db.insert("ph", "", values);
        } catch(Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public PuzzlesHistoryEntity fromCursor(Cursor cursor) {
        String rowId = cursor.getString(cursor.getColumnIndex("id"));
        String bookId = cursor.getString(cursor.getColumnIndex("bi"));
        int chapterNo = cursor.getInt(cursor.getColumnIndex("c"));
        int index = cursor.getInt(cursor.getColumnIndex("i"));
        int status = cursor.getInt(cursor.getColumnIndex("s"));
        String title = cursor.getString(cursor.getColumnIndex("til"));
        int solved = cursor.getInt(cursor.getColumnIndex("so"));
        int failed = cursor.getInt(cursor.getColumnIndex("fa"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("ts"));
        // The stored ordinal is turned back into the status by position, so it relies on
        // PuzzleStatus keeping its constant order; an ordinal beyond the enum's range throws.
        PuzzlesHistoryEntity puzzlesHistoryEntity = new PuzzlesHistoryEntity(rowId, bookId, chapterNo, index, PuzzleHistoryTable.PuzzleStatus.values()[status], title, solved, failed, timestamp);

        // The sync and deleted flags count as set only when the stored value is exactly 1.
        boolean shouldSync = cursor.getInt(cursor.getColumnIndex("sc")) == 1;
        boolean isDeleted = cursor.getInt(cursor.getColumnIndex("dd")) == 1;
        puzzlesHistoryEntity.setShouldSync(shouldSync);
        puzzlesHistoryEntity.setDeleted(isDeleted);

        return puzzlesHistoryEntity;
    }

    /*package*/ ContentValues toContentValues(PuzzlesHistoryEntity puzzlesHistoryEntity) {
        ContentValues values = new ContentValues();
        // "sc" and "dd" are not included, so callers add the sync flag themselves when they need
        // it.
        values.put("id", buildRowId(puzzlesHistoryEntity));
        values.put("bi", puzzlesHistoryEntity.getBookId());
        values.put("c", puzzlesHistoryEntity.getChapterNo());
        values.put("i", puzzlesHistoryEntity.getIndex());
        values.put("s", puzzlesHistoryEntity.getStatus().ordinal());
        values.put("til", puzzlesHistoryEntity.getTitle());
        values.put("so", puzzlesHistoryEntity.getSolved());
        values.put("fa", puzzlesHistoryEntity.getFailed());
        values.put("ts", puzzlesHistoryEntity.getTimestamp());
        return values;
    }

    @Override
    public void replaceAll(List<PuzzlesHistoryEntity> puzzlesHistory) {
        SQLiteDatabase db = openDatabase();
        // Either every row is written or none: the transaction is marked successful only after the
        // loop finishes, and endTransaction rolls back otherwise.
        db.beginTransaction();
        try {
            List<ContentValues> contentValuesList = toContentValuesList(puzzlesHistory);
            for (ContentValues cv : contentValuesList) {
                // replace inserts the row or overwrites any existing row with the same key, so
                // reloading the same entities is repeatable.
                db.replace("ph", "", cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
    }

    @Override
    public void deleteHistory(String bookId, int chapterNo) {
        SQLiteDatabase db = openDatabase();

        try {
            // Marks the chapter's puzzles as pending and flags them for sync.
            db.execSQL(UPDATE_CHAPTER_STATUS_QUERY, new Object[] {bookId, chapterNo});
        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public boolean exists(String bookId, int chapterNo) {
        SQLiteDatabase db = openDatabase();
        boolean exists = false;

        try {
            // COUNT(*) returns a single row even when nothing matches, so the result is false only
            // when that count is 0.
            Cursor cursor = db.rawQuery(COUNT_CHAPTER_QUERY, new String[] {bookId, String.valueOf(chapterNo)});
            if(cursor != null && cursor.moveToNext()) {
                int noChapters = cursor.getInt(0);
                if(noChapters > 0) exists = true;
                cursor.close();
            }
        } finally {
            closeDatabase(db);
        }

        return exists;
    }
}
