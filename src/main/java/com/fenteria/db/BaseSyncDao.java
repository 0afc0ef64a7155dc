/*
 * Shares sync bookkeeping for one SQLite table: selecting rows that are pending upload or flagged
 * deleted, flipping those flags by id, and purging synced rows. Each operation opens the database
 * through openDatabase, which keeps the writable handle in a field. It then releases the handle
 * through closeDatabase in a finally block. Subclasses give the table, the id column and the
 * fromCursor row mapping.
 */
package com.fenteria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenteria.sync.SyncData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSyncDao implements SyncDao {
    private static final String TAG = "b";
    private final Context context;
    private final String tableName;
    private final String idColumn;
    private SQLiteDatabase database;

    public BaseSyncDao(Context context, String tableName, String idColumn) {
        this.context = context;
        this.tableName = tableName;
        this.idColumn = idColumn;
    }

    /**
     * Called once per matching row while the cursor is open; it should read only the current row,
     * since moving the cursor would make queryRows skip rows.
     */
    public abstract SyncData fromCursor(Cursor cursor);

    /**
     * A null limit adds no LIMIT clause, while 50 becomes the string "50". No matches give an
     * empty list.
     */
    private List<SyncData> queryRows(String selection, String[] selectionArgs, Integer limit) {
        List<SyncData> ret = new ArrayList<>();
        SQLiteDatabase database = this.openDatabase();
        try {
            String limitStr = limit == null ? null : String.valueOf(limit);
            Cursor cursor = database.query(this.tableName, null, selection, selectionArgs, null, null, null, limitStr);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    SyncData syncData = this.fromCursor(cursor);
                    ret.add(syncData);
                }
                cursor.close();
            }

        } finally {
            this.closeDatabase();
        }
        return ret;
    }

    @Override
    public void markAllSynced(List<String> localIds) {
        // Each id opens and closes the database once through markSynced; an empty list does
        // nothing.
        for(String localId: localIds) {
            this.markSynced(localId);
        }
    }

    @Override
    public List<SyncData> getUnsynced(Integer limit) {
        String selection = SyncColumns.SYNC_COLUMN + "= ?";
        String[] selectionArgs = new String[] {String.valueOf(SyncColumns.PENDING_VALUE)};
        return queryRows(selection, selectionArgs, limit);
    }

    /**
     * Returns how many rows were set to DELETED_VALUE (1); the table argument may differ from this
     * DAO's own table.
     */
    protected int setDeletedFlag(String identifierSelection, String[] selectionArgs, String tableName) {
        SQLiteDatabase database = this.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(SyncColumns.DELETED_COLUMN, SyncColumns.DELETED_VALUE);
            return database.update(tableName, values, identifierSelection, selectionArgs);
        } finally {
            this.closeDatabase();
        }
    }

    @Override
    public void markDeleted(String localId) {
        String identifierSelection = this.idColumn + " = ?";
        // The row is only flagged, so getDeleted still returns it; an unknown id changes nothing.
        setDeletedFlag(identifierSelection, new String[] {localId}, this.tableName);
    }

    @Override
    public SQLiteDatabase openDatabase() {
        BookDatabaseHelper database = new BookDatabaseHelper(context);
        this.database = database.getWritableDatabase();
        return this.database;
    }

    @Override
    public int deleteSynced() {
        SQLiteDatabase database = this.openDatabase();
        try {
            // Removes every row whose sync column holds SYNCED_VALUE (0), whether or not it is
            // flagged deleted; pending rows stay.
            String[] deletedFlagSelectionArgs = new String[] {String.valueOf(SyncColumns.SYNCED_VALUE)};
            int count = database.delete(this.tableName, SyncColumns.SYNC_COLUMN + " = ?", deletedFlagSelectionArgs);
            return count;
        } finally {
            this.closeDatabase();
        }
    }

    @Override
    public List<SyncData> getDeleted(Integer limit) {
        String selection = SyncColumns.DELETED_COLUMN + "= ?";
        String[] selectionArgs = new String[] {String.valueOf(SyncColumns.DELETED_VALUE)};
        return queryRows(selection, selectionArgs, limit);
    }

    /*
    Beware: don't close the database while you still need it.
     */
    @Override
    public void closeDatabase() {
        // The isOpen check turns a repeated close, or a close before any open, into a no-op.
        if(this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    @Override
    public void markSynced(String localId) {
        SQLiteDatabase database = this.openDatabase();
        try {
            String identifierSelection = this.idColumn + " = ?";
            String[] identifierSelectionArgs = new String[] {localId};
            ContentValues values = new ContentValues();
            // SYNCED_VALUE (0) drops the row from getUnsynced and lets deleteSynced remove it.
            values.put(SyncColumns.SYNC_COLUMN, SyncColumns.SYNCED_VALUE);
            database.update(this.tableName, values, identifierSelection, identifierSelectionArgs);
        } finally {
            this.closeDatabase();
        }
    }
}
