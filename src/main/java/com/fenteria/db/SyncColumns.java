/*
 * Shared sync column names and values: sc is 1 while a row awaits upload and 0 once synced, and dd
 * is 1 when a row is flagged deleted.
 */
package com.fenteria.db;

public interface SyncColumns {
    String ID_COLUMN = "id";
    String SYNC_COLUMN = "sc";
    int SYNCED_VALUE = 0;
    int PENDING_VALUE = 1;
    String DELETED_COLUMN = "dd";
    int NOT_DELETED_VALUE = 0;
    int DELETED_VALUE = 1;
    String UPDATED_COLUMN = "upd";
}
