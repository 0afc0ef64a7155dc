/*
 * Holds the display fields for one row of the notes list, built by the presenter from a stored
 * note and store data.
 */
package com.fenteria.notes;

public class NoteItem {
    public String noteId;
    public  String bookTitle;
    public String noteText;
    public String iconUrl;


    public NoteItem(String noteId, String bookTitle, String noteText, String iconUrl) {
        this.noteId = noteId;
        this.bookTitle = bookTitle;
        this.noteText = noteText;
        this.iconUrl = iconUrl;
    }
}
