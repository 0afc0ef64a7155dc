/*
 * Column names for the "rw" table, which holds one row per book id; IGNORED_NO and IGNORED_YES are
 * the values of the ig column, which defaults to 0.
 */
package com.fenteria.db;

public interface RecordTable extends SyncColumns {
    String RECORD_TABLE = "rw";
    String BOOK_ID_COLUMN = "bi";
    String RECORD_ID_COLUMN = "rid";
    String RECORD_TYPE_COLUMN = "rt";
    String TITLE_COLUMN = "ti";
    String DESCRIPTION_COLUMN = "de";
    String TIMESTAMP_COLUMN = "ts";
    String IGNORED_COLUMN = "ig";
    int IGNORED_NO = 0;
    int IGNORED_YES = 1;
}
