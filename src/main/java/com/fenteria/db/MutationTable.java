/*
 * Column names for the "mu" table, which is keyed by the inherited id column and carries the sync
 * and deleted columns.
 */
package com.fenteria.db;

public interface MutationTable extends SyncColumns {
    String MUTATIONS_TABLE = "mu";
    String BOOK_ID_COLUMN = "bi";
    String CHANGE_TYPE_COLUMN = "c";
    String CHANNEL_COLUMN = "ch";
    String TOKEN_COLUMN = "t";
    String TIMESTAMP_COLUMN = "ts";
    String METADATA_COLUMN = "md";
}
