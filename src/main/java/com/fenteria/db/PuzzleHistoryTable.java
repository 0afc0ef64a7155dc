/*
 * Column names for the puzzle history table "ph", whose status column stores PuzzleStatus
 * ordinals.
 */
package com.fenteria.db;

public interface PuzzleHistoryTable extends SyncColumns {
    /**
     * Stored by ordinal (PENDING 0 through DIFFICULT 3), so reordering the constants changes what
     * saved rows mean.
     */
    enum PuzzleStatus {
        PENDING,
        SOLVED,
        FAILED,
        DIFFICULT
    }
    String PUZZLE_HISTORY_TABLE = "ph";
    String BOOK_ID_COLUMN = "bi";
    String CHAPTER_COLUMN = "c";
    String INDEX_COLUMN = "i";
    String STATUS_COLUMN = "s";
    String TITLE_COLUMN = "til";
    String SOLVED_COLUMN = "so";
    String FAILED_COLUMN = "fa";
    String TIMESTAMP_COLUMN = "ts";
}
