/*
 * Holds one markup for a chapter of a book: its id, book id, chapter number and title, text,
 * timestamp and markup data as a JSON string. It extends SyncData, whose shouldSync and deleted
 * flags MarkupDaoImpl.fromCursor sets after building an instance. MarkupDaoImpl reads rows with
 * the seven-argument constructor and writes them through the getters, so a field added here must
 * also be mapped there.
 */
package com.fenteria.markups;

import com.fenteria.sync.SyncData;

public class Markup extends SyncData {
    private String markupId;
    private String bookId;
    private int chapterNo;
    private String chapter;
    private String text;
    private long timestamp;
    private String markupDataJson;

    public Markup(String id, String bookId, int chapterNo, String chapter, String text, long timestamp, String markupDataJson){
        this.markupId = id;
        this.bookId = bookId;
        this.chapterNo = chapterNo;
        this.chapter = chapter;
        this.text = text;
        this.timestamp = timestamp;
        this.markupDataJson = markupDataJson;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapter() {
        return chapter;
    }

    public int getChapterNo() {
        return chapterNo;
    }

    public String getMarkupId() {
        return markupId;
    }

    public String getMarkupDataJson() {
        return markupDataJson;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "Markup{" +
                "id='" + markupId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", chapterNo=" + chapterNo +
                ", chapter='" + chapter + '\'' +
                ", text='" + text + '\'' +
                ", timestamp=" + timestamp +
                ", markupDataJson=" + markupDataJson +
                '}';
    }

    /**
     * Sets only the id, text and JSON. bookId and chapter stay null, and chapterNo and timestamp
     * stay 0, so MarkupDaoImpl.toContentValues would store those defaults if such an instance were
     * saved.
     */
    public Markup(String id, String text, String markupDataJson){
        this.markupId = id;
        this.text = text;
        this.markupDataJson = markupDataJson;
    }
}
