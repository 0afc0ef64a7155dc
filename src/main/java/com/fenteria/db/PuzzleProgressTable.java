/*
 * Column names for the puzzle progress table "pt".
 */
package com.fenteria.db;

public interface PuzzleProgressTable extends SyncColumns {
    /**
     * Stored by ordinal (NOT_STARTED 0, IN_PROGRESS 1, DONE 2); reordering the constants changes
     * what saved rows mean.
     */
    enum ProgressStatus {
        NOT_STARTED,
        IN_PROGRESS,
        DONE
    }
    String PUZZLE_PROGRESS_TABLE = "pt";
    String BOOK_ID_COLUMN = "bi";
    String CHAPTER_COLUMN = "c";
    String STATUS_COLUMN = "s"; // done, in progress, not started
    String LAST_POSITION_COLUMN = "lp";
}
