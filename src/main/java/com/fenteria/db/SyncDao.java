/*
 * Contract for the per-table sync operations that BaseSyncDao implements; the open and close
 * methods bracket each use of the database.
 */
package com.fenteria.db;

import android.database.sqlite.SQLiteDatabase;

import com.fenteria.sync.SyncData;

import java.util.List;

public interface SyncDao {
    List<SyncData> getUnsynced(Integer limit);

    void markAllSynced(List<String> uuids);

    void markSynced(String localId);

    List<SyncData> getDeleted(Integer limit);

    void markDeleted(String localId);

    int deleteSynced();

    SQLiteDatabase openDatabase();

    void closeDatabase();
}
