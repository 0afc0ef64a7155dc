/*
 * Column names for the reading period table "rp", whose count, start and end columns are NOT NULL;
 * it has no sync columns.
 */
package com.fenteria.db;

import android.provider.BaseColumns;

public interface ReadingPeriodTable {
    String READING_PERIOD_TABLE = "rp";
    String ROW_ID_COLUMN = BaseColumns._ID;
    String BOOK_ID_COLUMN = "bi";
    String COUNT_COLUMN = "c";
    String START_TIME_COLUMN = "st";
    String END_TIME_COLUMN = "et";
}
