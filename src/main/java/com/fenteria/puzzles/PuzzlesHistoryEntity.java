/*
 * Holds the history record of one puzzle in a book chapter: its position, title, status, counts of
 * solves and failures, and a timestamp, with sync flags from SyncData. Status, counts and
 * timestamp can change after construction. Book, chapter, index, title and id cannot.
 */
package com.fenteria.puzzles;

import com.fenteria.db.PuzzleHistoryTable;
import com.fenteria.sync.SyncData;

public class PuzzlesHistoryEntity extends SyncData {

    private String id;

    private String bookId;

    private int chapterNo;

    private int index;

    private PuzzleHistoryTable.PuzzleStatus status;

    private String title;

    /**
     * Counts of solved and failed attempts. The increment methods raise them by one, and the
     * setters replace them outright.
     */
    private int solved;

    private int failed;

    private long timestamp;

    /**
     * Creates a record without an id. solved and failed start at 0 because this constructor does
     * not assign them.
     */
    public PuzzlesHistoryEntity(String bookId, int chapterNo, int index, PuzzleHistoryTable.PuzzleStatus status, String title, long timestamp) {
        this.bookId = bookId;
        this.chapterNo = chapterNo;
        this.index = index;
        this.status = status;
        this.title = title;
        this.timestamp = timestamp;
    }

    /**
     * Sets every field, the id and both counters included, as when a stored record is rebuilt.
     */
    public PuzzlesHistoryEntity(String id, String bookId, int chapterNo, int index, PuzzleHistoryTable.PuzzleStatus status, String title, int solved, int failed, long timestamp) {
        this.id = id;
        this.bookId = bookId;
        this.chapterNo = chapterNo;
        this.index = index;
        this.status = status;
        this.title = title;
        this.solved = solved;
        this.failed = failed;
        this.timestamp = timestamp;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterNo() {
        return chapterNo;
    }

    public int getFailed() {
        return failed;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getSolved() {
        return solved;
    }

    public PuzzleHistoryTable.PuzzleStatus getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    /**
     * There is no upper bound check, so past Integer.MAX_VALUE the counter wraps to a negative
     * value.
     */
    public void incrementFailed() {
        failed++;
    }

    public void incrementSolved() {
        solved++;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    public void setSolved(int solved) {
        this.solved = solved;
    }

    public void setStatus(PuzzleHistoryTable.PuzzleStatus status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "PuzzlesHistoryEntity{" +
                "id='" + id + '\'' +
                ", bookId='" + bookId + '\'' +
                ", chapterNo=" + chapterNo +
                ", index=" + index +
                ", status=" + status +
                ", title='" + title + '\'' +
                ", solved=" + solved +
                ", failed=" + failed +
                ", timestamp=" + timestamp +
                '}';
    }
}
