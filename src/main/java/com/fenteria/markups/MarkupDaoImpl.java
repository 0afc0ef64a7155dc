/*
 * Stores Markup objects in the SQLite table "mu", using BaseSyncDao's openDatabase and
 * closeDatabase. Every method that opens the database closes it in a finally block. Reads go
 * through queryWhere and fromCursor, and writes go through toContentValues. Deletes are either
 * hard row removals (deleteWhere) or the base class's deleted flag (markDeletedWhere). getMarkups
 * returns only rows whose dd column holds SyncColumns.NOT_DELETED_VALUE, so markChapterDeleted
 * hides a chapter from reads while keeping its rows in the table. Columns: id, bi book id, c
 * chapter number, ch chapter, t text, ts timestamp, md JSON, sc sync flag, dd deleted flag.
 */
package com.fenteria.markups;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenteria.db.BaseSyncDao;
import com.fenteria.db.SyncColumns;

import java.util.ArrayList;
import java.util.List;

public class MarkupDaoImpl extends BaseSyncDao implements MarkupDao {

    private static final String TAG = "b";

    public MarkupDaoImpl(Context context) {
        // Gives the base class the table name and key column that its shared sync operations use.
        super(context, "mu", "id");
    }

    /**
     * Returns the number of rows removed. The database is closed even when delete throws.
     */
    private int deleteWhere(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = openDatabase();
        try {
            return db.delete("mu",
                    whereClause,
                    whereArgs);

        } finally {
            closeDatabase();
        }
    }

    /**
     * Delegates to the base class, which sets the deleted flag on the matching rows of "mu" rather
     * than removing them.
     */
    private int markDeletedWhere(String whereClause, String[] whereArgs) {
        return super.setDeletedFlag(whereClause, whereArgs, "mu");
    }

    @Override
    public void deleteUnsynced(String bookId, Integer chapterNo) {
        // Removes a chapter's rows only while their sc column equals SyncColumns.PENDING_VALUE.
        // Rows with any other sc value in that chapter are kept.
        deleteWhere(
                "bi= ? AND c= ? AND sc = ?",
                new String[]{bookId, String.valueOf(chapterNo), String.valueOf(SyncColumns.PENDING_VALUE)});
    }

    @Override
    public void deleteById(String markupId) {
        // Removes the row whatever its sync or deleted flag. An id with no match deletes nothing.
        deleteWhere(
                "id = ?",
                new String[]{ markupId });
    }

    /**
     * Queries every column and maps each row with fromCursor. A null cursor or no matching rows
     * gives an empty list, never null.
     */
    private List<Markup> queryWhere(String whereClause, String[] whereArgs) {
        List<Markup> results = new ArrayList<>();

        SQLiteDatabase db = openDatabase();
        try {
            Cursor cursor = db.query("mu",
                    null,
                    whereClause,
                    whereArgs,
                    null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()){
                    results.add(fromCursor(cursor));
                }
                cursor.close();
            }
        } finally {
            closeDatabase();
        }
        return results;
    }

    @Override
    public List<Markup> getMarkups(String bookId, int chapterNo) {
        // Every argument is bound as a string. For example, chapter 3 becomes "3", which SQLite
        // compares against column c.
        return queryWhere(
                "bi= ? AND c= ? AND dd = ?",
                new String[]{bookId, String.valueOf(chapterNo), String.valueOf(SyncColumns.NOT_DELETED_VALUE)});
    }

    @Override
    public void saveAll(List<Markup> markups) {
        // Inserts the whole list in one transaction. An exception skips setTransactionSuccessful,
        // so endTransaction rolls back every insert. A row that insert rejects only returns -1 and
        // does not undo the others. Rows are written without sc or dd, so those columns take the
        // table's defaults.
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        try {
            List<ContentValues> values = toContentValuesList(markups);
            for (ContentValues value : values) {
                db.insert("mu", null, value);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            closeDatabase();
        }
    }

    @Override
    public Markup fromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String bookId = cursor.getString(cursor.getColumnIndex("bi"));
        int chapterNo = cursor.getInt(cursor.getColumnIndex("c"));
        String chapter = cursor.getString(cursor.getColumnIndex("ch"));
        String text = cursor.getString(cursor.getColumnIndex("t"));
        String markupDataJson = cursor.getString(cursor.getColumnIndex("md"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("ts"));
        boolean shouldSync = cursor.getInt(cursor.getColumnIndex("sc")) == 1;
        boolean deleted = cursor.getInt(cursor.getColumnIndex("dd")) == 1;

        Markup markup = new Markup(id, bookId, chapterNo, chapter, text, timestamp, markupDataJson);
        markup.setShouldSync(shouldSync);
        markup.setDeleted(deleted);
        return markup;
    }

    /**
     * Fills every Markup column but leaves out sc and dd, so callers that need them add them
     * afterwards, as save does.
     */
    ContentValues toContentValues(Markup markup) {
        ContentValues values = new ContentValues();
        values.put("id", markup.getMarkupId());
        values.put("bi", markup.getBookId());
        values.put("c", markup.getChapterNo());
        values.put("ch", markup.getChapter());
        values.put("t", markup.getText());
        values.put("ts", markup.getTimestamp());
        values.put("md", markup.getMarkupDataJson());
        return values;
    }

    /**
     * Keeps the input order, one ContentValues per markup. An empty list gives an empty list.
     */
    List<ContentValues> toContentValuesList(List<Markup> markups) {
        List<ContentValues> values = new ArrayList<>();
        for (Markup markup : markups) {
            values.add(toContentValues(markup));
        }
        return values;
    }

    @Override
    public void deleteChapterMarkups(String bookId, int chapterNo) {
        // Hard-deletes every row of the chapter whatever its flags, unlike markChapterDeleted,
        // which only flags them.
        deleteWhere("bi= ? AND c= ?",
                new String[]{bookId, String.valueOf(chapterNo)});
    }

    @Override
    public void save(Markup markup, boolean shouldSync) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues value = toContentValues(markup);
            // sc is written as 1 only when syncing is requested. Otherwise the column keeps the
            // table's default.
            if (shouldSync) {
                value.put("sc", 1);
            }
            db.insert("mu", null, value);
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void deleteByIds(List<String> markupIds) {
        // Runs one delete, with its own open and close, per id, outside any transaction. An
        // exception partway leaves the earlier ids deleted, and an empty list does nothing.
        for (String markupId : markupIds) {
            deleteById(markupId);
        }
    }

    @Override
    public void markChapterDeleted(String bookId, int chapterNo) {
        // After this the chapter's rows stop appearing in getMarkups but stay in the table.
        markDeletedWhere("bi= ? AND c= ?",
                new String[]{bookId, String.valueOf(chapterNo)});
    }

}
