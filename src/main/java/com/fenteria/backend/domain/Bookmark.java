package com.fenteria.backend.domain;

/**
 * A bookmark as the server keeps it. The chapter travels as a string; id is the server's.
 */
public class Bookmark {
    private String id;
    private String bookId;
    private String chapter;
    private int childIndex;
    private String title;

    public String getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
