/*
 * Turns a work-mode string into a new Syncer instance for one run, or null when there is nothing
 * to run.
 */
package com.fenteria.sync;

public class SyncTaskFactory {
    public static Syncer create(String workMode) {
        // Checked first because valueOf throws IllegalArgumentException for any name that is not a
        // WorkType constant.
        if ("com.fenteria.sync.SyncWorker".equals(workMode)) {
            return null;
        }

        SyncWorker.WorkType workType = SyncWorker.WorkType.valueOf(workMode);
        switch (workType) {
            case MARKUP:
                return new MarkupSyncer();
            case NOTES:
                return new NotesSync();
            case REVIEWS:
                return new ReviewSync();
            case BOOKMARKS:
                return new BookmarkSyncer();
            case USER_BOOK_CONFIG:
                return new UserBookConfigSync();
            case PUZZLE_HISTORY:
                return new PuzzleHistorySync();
            case READING_PROGRESS:
                return new ReadingProgressSync();
            case GTM_SCORE:
                return new GtmScoreSyncer();
            default:
                return null;
        }
    }
}
