/*
 * Read-only holder of one listed book's fields, with getters and no setters or constructor, so
 * each field keeps the value it had when the object was built.
 */
package com.fenteria.backend.domain;

/**
 * A Chess Publishing book as the server lists it, within its section.
 */
public class CPBook {
    private String id;
    private int sectionId;
    private String icon;
    private String title;
    private String author;
    private String path;
    /**
     * Kept as the text the listing sends; nothing here parses it into a date.
     */
    private String dateUploaded;

    public String getId() {
        return id;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPath() {
        return path;
    }

    public String getDateUploaded() {
        return dateUploaded;
    }
}
