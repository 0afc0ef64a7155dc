/*
 * Holds one book chapter's puzzle progress as a list of per-puzzle statuses plus a last-update
 * time, exposed through plain getters and setters.
 */
package com.fenteria.backend.domain;

import java.util.ArrayList;
import java.util.List;

public class UserPuzzleHistory {
    private String bookId;
    private int chapterNo;
    private List<UserPuzzleStatus> puzzleStatus;
    private long lastUpdatedTimestamp;

    /**
     * Starts with an empty list so a new history can be filled through getPuzzleStatus without a
     * null check.
     */
    public UserPuzzleHistory() {
        this.puzzleStatus = new ArrayList<>();
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterNo() {
        return chapterNo;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /**
     * Returns the held list itself, so adding to or removing from it changes this history
     * directly.
     */
    public List<UserPuzzleStatus> getPuzzleStatus() {
        return puzzleStatus;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterNo(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public void setPuzzleStatus(List<UserPuzzleStatus> puzzleStatus) {
        this.puzzleStatus = puzzleStatus;
    }
}
