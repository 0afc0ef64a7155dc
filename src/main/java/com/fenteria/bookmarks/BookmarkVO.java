/*
 * Plain value holder for one bookmark in a book, extending SyncData; its three constructors each
 * fill a different subset of the fields, and the rest keep Java defaults (0, 0.0f, null).
 */
package com.fenteria.bookmarks;

import com.fenteria.sync.SyncData;

public class BookmarkVO extends SyncData {

    /**
     * Set only by the full constructor; the other two leave it at 0.
     */
    public long rowId;
    public String bookId;
    public int chapterNo;
    public float scrollPercent;
    public String bookmarkId;
    public String bookmarkName;
    public int childIndex;

    /**
     * Prints rowId under the label "id" and leaves bookId out.
     */
    @Override
    public String toString() {
        return "BookmarkVO{" +
                "chpNo=" + chapterNo +
                ", scrollPercent=" + scrollPercent +
                ", bookmarkId='" + bookmarkId + '\'' +
                ", bookmarkName='" + bookmarkName + '\'' +
                ", childIndex=" + childIndex +
                ", id=" + rowId +
                '}';
    }

    public BookmarkVO(String bmName, String bkId, int chpNo, float scroll, int childIndex) {
        this.bookId = bkId;
        this.chapterNo = chpNo;
        this.scrollPercent = scroll;
        this.bookmarkName = bmName;
        this.childIndex = childIndex;
    }
    
    /**
     * Position-only form: bookId, bookmarkId and bookmarkName stay null and childIndex stays 0.
     */
    public BookmarkVO(int chapterNo, float scrollPercent) {
        this.chapterNo = chapterNo;
        this.scrollPercent = scrollPercent;
    }
    
    public BookmarkVO(long rowId, String bookId, int chapterNo, float scrollPercent, String guid, String bmName, int idx) {
        this.rowId = rowId;
        this.bookId = bookId;
        this.chapterNo = chapterNo;
        this.scrollPercent = scrollPercent;
        this.bookmarkId = guid;
        this.bookmarkName = bmName;
        this.childIndex = idx;
    }

}
