/*
 * Stores puzzle progress in the SQLite table "pt", one row per book chapter, keyed by the string
 * bookId-chapterNo. toContentValues and fromCursor map a PuzzleEntity to and from the columns id,
 * bi, c, lp and s. fromCursor also reads sc and dd back as the sync and deleted flags. insert,
 * findByBookAndChapter and update each open a database through the base class and close it in a
 * finally block, so no connection is held between calls.
 */
package com.fenteria.puzzles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenteria.db.BaseSyncDao;
import com.fenteria.db.PuzzleProgressTable;

public class PuzzleDaoImpl extends BaseSyncDao implements PuzzleDao {

    private static final String TAG = "i";

    public PuzzleDaoImpl(Context context) {
        // Passes the same table name and key column that the queries below use.
        super(context, "pt", "id");
    }

    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Example: book "b12" chapter 3 gives "b12-3". Lookup and update both match rows by this
     * string, so the entity's own id field is not consulted.
     */
    private String buildKey(String bookId, int chapterNo) {
        return bookId + "-" + chapterNo;
    }

    private ContentValues toContentValues(PuzzleEntity data) {
        ContentValues values = new ContentValues();
        values.put("id", toKey(data));
        values.put("bi", data.getBookId());
        values.put("c", data.getChapterNo());
        values.put("lp", data.getLastPuzzleIndex());
        // Status is stored as its enum ordinal, and fromCursor indexes values() with it.
        // Reordering ProgressStatus would change what existing rows mean.
        values.put("s", data.getStatus().ordinal());
        return values;
    }

    @Override
    public void insert(PuzzleEntity puzzle) {
        SQLiteDatabase db = openDatabase();
        try {
            db.insert("pt", "", toContentValues(puzzle));
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }


    @Override
    public PuzzleEntity fromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String bookId = cursor.getString(cursor.getColumnIndex("bi"));
        int chapterNo = cursor.getInt(cursor.getColumnIndex("c"));
        int lastPuzzleIndex = cursor.getInt(cursor.getColumnIndex("lp"));
        int statusIndex = cursor.getInt(cursor.getColumnIndex("s"));
        // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
        PuzzleProgressTable.ProgressStatus status = PuzzleProgressTable.ProgressStatus.values()[statusIndex];

        PuzzleEntity entity = new PuzzleEntity(id, bookId, chapterNo, lastPuzzleIndex, status);
        // Only a stored 1 counts as true for the sync and deleted flags; any other value reads as
        // false.
        boolean shouldSync = cursor.getInt(cursor.getColumnIndex("sc")) == 1;
        boolean deleted = cursor.getInt(cursor.getColumnIndex("dd")) == 1;
        entity.setShouldSync(shouldSync);
        entity.setDeleted(deleted);

        return entity;
    }

    String toKey(PuzzleEntity data) {
        return buildKey(data.getBookId(), data.getChapterNo());
    }

    @Override
    public PuzzleEntity findByBookAndChapter(String bookId, int chapterNo) {
        SQLiteDatabase db = openDatabase();
        try {
            // A null projection selects all columns, which fromCursor needs, sc and dd included.
            Cursor cursor = db.query(
                    "pt",
                    null,
                    "id = ? ",
                    new String[]{buildKey(bookId, chapterNo)},
                    null,
                    null,
                    null
            );
            // Only the first matching row is read. With no row, the cursor is closed and null is
            // returned.
            if (cursor != null && cursor.moveToNext()) {
                PuzzleEntity puzzle = fromCursor(cursor);
                cursor.close();
                return puzzle;
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            closeDatabase(db);
        }
        return null;
    }

    @Override
    public void update(PuzzleEntity puzzle) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = toContentValues(puzzle);
            // Every update marks the row for sync by setting sc to 1; insert does not set this
            // column.
            values.put("sc", 1);
            // Rows are matched by the key recomputed from book and chapter. If no row was inserted
            // for that chapter, the update changes nothing.
            db.update("pt", values,
                    "id = ?",
                    new String[] { toKey(puzzle)});
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }


}
