/*
 * Records a user's progress in one puzzle chapter: the chapter number, an integer status, the
 * index of the last puzzle seen and a last-updated time. All fields are primitives, so unset
 * values read as 0. There is no equals or hashCode, so instances compare by identity.
 */
package com.fenteria.backend.domain;

public class UserPuzzleChapterStatus {
    private int chapterNo;
    private int status;
    private int lastSeenPuzzleIndex;
    private long lastUpdated;

    public int getChapterNo() {
        return chapterNo;
    }

    public int getLastSeenPuzzleIndex() {
        return lastSeenPuzzleIndex;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public int getStatus() {
        return status;
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public void setLastSeenPuzzleIndex(int lastSeenPuzzleIndex) {
        this.lastSeenPuzzleIndex = lastSeenPuzzleIndex;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "UserBookPuzzleStatus{" +
                ", chapterNo=" + chapterNo +
                ", status=" + status +
                ", lastSeenPuzzleIndex=" + lastSeenPuzzleIndex +
                ", lastUpdated=" + lastUpdated +
                '}';
    }
}
