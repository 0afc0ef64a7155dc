/*
 * Records one puzzle's state by its index: a status code, solved and failed counters and the time
 * of the last attempt, with getters, setters and a text form.
 */
package com.fenteria.backend.domain;

/**
 * Every field starts at zero when constructed, and no setter checks or bounds the value it is
 * given.
 */
public class UserPuzzleStatus {

    private int puzzleIndex;
    private int status;
    private int solvedCount;
    private int failedCount;
    private long lastAttemptTime;

    public int getFailedCount() {
        return failedCount;
    }

    public long getLastAttemptTime() {
        return lastAttemptTime;
    }

    public int getPuzzleIndex() {
        return puzzleIndex;
    }

    public int getSolvedCount() {
        return solvedCount;
    }

    public int getStatus() {
        return status;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public void setLastAttemptTime(long lastAttemptTime) {
        this.lastAttemptTime = lastAttemptTime;
    }

    public void setPuzzleIndex(int puzzleIndex) {
        this.puzzleIndex = puzzleIndex;
    }

    public void setSolvedCount(int solvedCount) {
        this.solvedCount = solvedCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order, e.g. UserPuzzleStatus{puzzleIndex=2,
        // status=1, solvedCount=3, failedCount=0, lastAttemptTime=0} for a puzzle solved three
        // times.
        return "UserPuzzleStatus{" +
                "puzzleIndex=" + puzzleIndex +
                ", status=" + status +
                ", solvedCount=" + solvedCount +
                ", failedCount=" + failedCount +
                ", lastAttemptTime=" + lastAttemptTime +
                '}';
    }
}
