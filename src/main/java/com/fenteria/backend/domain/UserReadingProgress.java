/*
 * Keeps a user's place in one book: the last chapter read and the start and end times, which are
 * held as strings and stored without any parsing.
 */
package com.fenteria.backend.domain;

public class UserReadingProgress {

    private String bookId;
    private int lastReadChapter;
    private String startTime;
    private String endTime;

    /**
     * The only constructor takes all four values, so each instance starts out complete; the
     * setters can still replace any one of them later.
     */
    public UserReadingProgress(String bookId, int lastReadChapter, String startTime, String endTime) {
        this.bookId = bookId;
        this.lastReadChapter = lastReadChapter;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getBookId() {
        return bookId;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getLastReadChapter() {
        return lastReadChapter;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLastReadChapter(int lastReadChapter) {
        this.lastReadChapter = lastReadChapter;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
