package com.fenteria.backend.domain;

/**
 * Removes one mark: id is the chapter key (uid_bookId_chapter), markUUID the mark's own id.
 */
public class DeleteMarkupRequest {
    private String id;
    private String markUUID;
    private String text;

    public void setId(String id) {
        this.id = id;
    }

    public void setMarkUUID(String markUUID) {
        this.markUUID = markUUID;
    }

    public void setText(String text) {
        this.text = text;
    }
}
