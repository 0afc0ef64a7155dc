package com.fenteria.backend.domain;

/**
 * Per-account last-change times (epoch millis) that the syncers compare with the ones they saved;
 * 0 means never changed.
 */
public class AccountConfig {
    private long lastBookmarksChangeTime;
    private long lastGtmScoreUpdateTime;
    private long lastNotesChangeTime;
    private long lastReviewUpdateTime;
    private long lastUserBookConfigUpdateTime;

    public long getLastBookmarksChangeTime() {
        return lastBookmarksChangeTime;
    }

    public long getLastGtmScoreUpdateTime() {
        return lastGtmScoreUpdateTime;
    }

    public long getLastNotesChangeTime() {
        return lastNotesChangeTime;
    }

    public long getLastReviewUpdateTime() {
        return lastReviewUpdateTime;
    }

    public long getLastUserBookConfigUpdateTime() {
        return lastUserBookConfigUpdateTime;
    }
}
