/*
 * Mutable request body filled field by field through setters, with no getters, for sending one
 * mark for a book chapter.
 */
package com.fenteria.backend.domain;

import java.util.Map;

/**
 * Uploads one mark; data carries its "text" and "markupData".
 */
public class CreateMarkupRequest {
    private String markupId;
    private String bookId;
    private String chapter;
    private String type;
    private Map<String, String> data;

    public void setMarkupId(String markupId) {
        this.markupId = markupId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show in the request.
     */
    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
