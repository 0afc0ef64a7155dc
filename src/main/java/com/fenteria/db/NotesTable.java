/*
 * Column names for the notes table "no"; onUpgrade adds c_i, ch, sc and dd to older copies, using
 * the names as literals.
 */
package com.fenteria.db;

public interface NotesTable extends SyncColumns {
    String NOTES_TABLE = "no";
    String NOTE_ID_COLUMN = "nid";
    String BOOK_ID_COLUMN = "b_i";
    String NOTE_TEXT_COLUMN = "no_tx";
    String CHAPTER_COLUMN = "c";
    String SEQUENCE_COLUMN = "s";
    String CHAPTER_INDEX_COLUMN = "c_i";
    String CHECKSUM_COLUMN = "ch";
}
