/*
 * Holds one chapter's puzzle progress: the book, the chapter number, the index of the last puzzle
 * reached and a progress status. Only the constructor sets these fields. The sync and deleted
 * flags come from SyncData and are filled in by PuzzleDaoImpl.fromCursor.
 */
package com.fenteria.puzzles;

import com.fenteria.db.PuzzleProgressTable;
import com.fenteria.sync.SyncData;

public class PuzzleEntity extends SyncData {

    /**
     * Filled from the stored id column when read. PuzzleDaoImpl writes rows under a key built from
     * bookId and chapterNo, not from this field.
     */
    private String id;

    private String bookId;

    private int chapterNo;

    private int lastPuzzleIndex;

    private PuzzleProgressTable.ProgressStatus status;

    public PuzzleEntity(String id, String bookId, int chapterNo, int lastPuzzleIndex, PuzzleProgressTable.ProgressStatus status) {
        this.id = id;
        this.bookId = bookId;
        this.chapterNo = chapterNo;
        this.lastPuzzleIndex = lastPuzzleIndex;
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterNo() {
        return chapterNo;
    }

    public String getId() {
        return id;
    }

    public int getLastPuzzleIndex() {
        return lastPuzzleIndex;
    }

    public PuzzleProgressTable.ProgressStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "PuzzleEntity{" +
                "id='" + id + '\'' +
                ", bookId='" + bookId + '\'' +
                ", chapterNo=" + chapterNo +
                ", lastPuzzleIndex=" + lastPuzzleIndex +
                ", status=" + status +
                '}';
    }
}
