/*
 * Column names for the "gtsc" table, which holds one row per book id, plus the inherited sync
 * column.
 */
package com.fenteria.db;

public interface GtscTable extends SyncColumns {
    String GTSC_TABLE = "gtsc";
    String BOOK_ID_COLUMN = "bi";
    String CREATED_COLUMN = "cr";
    String ACCESS_TIME_COLUMN = "at";
    String DURATION_COLUMN = "du";
    String CORRECT_COLUMN = "cro";
    String LAST_USED_COLUMN = "lu";
}
