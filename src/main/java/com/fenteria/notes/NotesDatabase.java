/*
 * Stores notes in the SQLite table "no" through BaseSyncDao, keyed by the "nid" column. Writes
 * turn a NotesVO into ContentValues with toValues, and reads turn each cursor row back into a
 * NotesVO with fromCursor. Book ids are lowercased on both sides so that lookups match whatever
 * the case. Each public method that touches the table directly opens the database and closes it in
 * a finally block. The query helpers return null, not an empty list, when nothing matches or the
 * SQL fails.
 */
package com.fenteria.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenteria.db.BaseSyncDao;
import com.fenteria.db.SyncColumns;
import com.fenteria.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

public class NotesDatabase extends BaseSyncDao implements NotesDao {
    private static final String TAG = "d";


    public NotesDatabase(Context context) {
        super(context, "no", "nid");
    }

    /**
     * Returns the row count from SQLiteDatabase.delete; the callers here ignore it.
     */
    private int deleteWhere(String where, String[] whereArgs) {
        try {
            return openDatabase().delete("no", where, whereArgs);
        } finally {
            closeDatabase();
        }
    }

    private List<NotesVO> queryList(String notid, String[] strArr) {
        return queryNotes(notid, strArr, null);
    }

    /**
     * Passing null for the columns fetches every column, which fromCursor needs. A null or empty
     * cursor yields null rather than an empty list, and loadAll passes that null on to its
     * callback.
     */
    private List<NotesVO> queryNotes(String where, String[] whereArgs, String orderBy) {
        try {
            try {
                Cursor query = openDatabase().query("no", null, where, whereArgs, null, null, orderBy);
                if (query == null || query.getCount() <= 0) {
                    if (query != null) {
                        query.close();
                    }
                    return null;
                }
                List<NotesVO> notes2 = new ArrayList<>(query.getCount());
                while (query.moveToNext()) {
                    notes2.add(fromCursor(query));
                }
                query.close();
                return notes2;
            } catch (SQLException e) {
                String msg = e.getMessage();
                // Older tables lack the "upd" column; add it so later queries succeed
                if (msg != null && msg.contains("no such column: upd")) {
                    try {
                        openDatabase().execSQL("ALTER TABLE no ADD upd INTEGER");
                    } catch (SQLException unused) {
                    }
                }
                return null;
            }
        } finally {
            closeDatabase();
        }
    }

    /**
     * The column names here must match the ones fromCursor reads. "nid" is left out when noteId is
     * null, and "sc" is set by update and insertAll rather than here.
     */
    private ContentValues toValues(NotesVO e) {
        ContentValues cv = new ContentValues();
        cv.put("b_i", e.bookId.toLowerCase());
        cv.put("c", e.chapterNo);
        cv.put("s", e.scrollPercent);
        cv.put("no_tx", e.getText());
        cv.put("c_i", e.childIndex);
        cv.put("ch", e.chapter);
        if (e.noteId != null) {
            cv.put("nid", e.noteId);
        }
        cv.put("upd", e.updated);
        return cv;
    }

    private List<ContentValues> toValuesList(List<NotesVO> notes) {
        List<ContentValues> cvList = new ArrayList<>();
        for (NotesVO n : notes) {
            cvList.add(toValues(n));
        }
        return cvList;
    }

    @Override
    public void update(NotesVO notesVO) {
        try {
            ContentValues cv = toValues(notesVO);
            // Marks the edited row with sc=1, which fromCursor reads back as shouldSync true.
            cv.put("sc", 1);
            String str = notesVO.noteId;
            String[] strArr = new String[1];
            strArr[0] = str;
            String str2 = "nid = ?";
            openDatabase().update("no", cv, str2, strArr);
        } finally {
            closeDatabase();
        }
    }

    @Override
    public List<NotesVO> getByBook(String bookId) {
        String str = "b_i = ?";
        return queryList(str, new String[]{bookId.toLowerCase()});
    }

    @Override
    public String insert(NotesVO note) {
        try {
            ContentValues values = toValues(note);
            // A fresh UUID overwrites any nid that toValues copied. Every insert therefore gets a
            // new key, even when the note already had an id.
            String id = UUID.randomUUID().toString();
            values.put("nid", id);
            openDatabase().insert("no", "", values);
            return id;
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void loadAll(Executor executor, NotesCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only rows whose "dd" equals NOT_DELETED_VALUE are returned, newest "upd" first.
                // Rows with a NULL "upd" sort last under SQLite's DESC order.
                String[] strArr = {String.valueOf(SyncColumns.NOT_DELETED_VALUE)};
                String str= "dd = ?";
                String str2 = "upd DESC";
                List<NotesVO> notes = queryNotes(str, strArr, str2);
                // The callback runs on the executor thread, not the main thread, and may receive
                // null. A null callback means the result is dropped.
                if (callback != null) {
                    callback.onLoaded(notes);
                }
            }
        });
    }

    @Override
    public NotesVO fromCursor(Cursor c) {
        String bookId = c.getString(c.getColumnIndex("b_i")).toLowerCase();
        int chapterNumber = c.getInt(c.getColumnIndex("c"));
        float scrollPretange = c.getFloat(c.getColumnIndex("s"));
        String id = c.getString(c.getColumnIndex("nid"));
        String text = c.getString(c.getColumnIndex("no_tx"));
        Integer childIndex = null;
        // "c_i" may be NULL, in which case childIndex stays null rather than becoming a number.
        if (!c.isNull(c.getColumnIndex("c_i"))) {
            childIndex = Integer.valueOf(c.getInt(c.getColumnIndex("c_i")));
        }
        String chapter = c.getString(c.getColumnIndex("ch"));
        // Any "sc" or "dd" value other than 1 reads as false.
        boolean shouldSync = c.getInt(c.getColumnIndex("sc")) == 1;
        boolean isDeleted = c.getInt(c.getColumnIndex("dd")) == 1;
        Long timestamp = null;
        if (!c.isNull(c.getColumnIndex("upd"))) {
            timestamp = Long.valueOf(c.getLong(c.getColumnIndex("upd")));
        }
        // The constructor stores timestamp as updated, so a NULL "upd" gives a null updated.
        NotesVO data = new NotesVO(chapterNumber, bookId, id, text, childIndex, chapter, timestamp);
        data.scrollPercent = scrollPretange;
        data.setShouldSync(shouldSync);
        data.setDeleted(isDeleted);
        return data;
    }

    @Override
    public void insertAll(List<NotesVO> dataList, boolean isShouldSync) {
        // All rows go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch.
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        try {
            Iterator it = toValuesList(dataList).iterator();
            while (it.hasNext()) {
                ContentValues cv = (ContentValues) it.next();
                // isShouldSync true stores sc=1 on every row; false stores 0.
                if (isShouldSync) {
                    cv.put("sc", 1);
                } else {
                    cv.put("sc", 0);
                }
                db.insert("no", "", cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void deleteById(String id) {
        deleteWhere("nid=?", new String[]{id});
    }

    @Override
    public void deleteByChapter(String bookId, int chapterNo) {
        String where = "b_i= ? AND c= ?";
        deleteWhere(where, new String[]{bookId.toLowerCase(), String.valueOf(chapterNo)});
    }

    @Override
    public List<NotesVO> getByChapter(String book_id, int chapterNo, String chapter) {
        // A row matches when its book matches and either its chapter number or its chapter name
        // agrees.
        return queryList("b_i = ? AND (c = ? OR ch = ?)",
                new String[]{book_id.toLowerCase(), String.valueOf(chapterNo), chapter});
    }

    @Override
    public void deleteByIds(List<String> ids) {
        try {
            openDatabase().execSQL("DELETE FROM no WHERE nid IN (" + AppUtils.joinQuoted(ids) + ")");
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void markDeleted2(String noteId) {
        setDeletedFlag("nid = ?", new String[]{noteId}, "no");
    }
    interface NotesCallback<T> {
        void onLoaded(List<NotesVO> notes);
    }
}
