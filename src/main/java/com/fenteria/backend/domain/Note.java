/*
 * Holds one note attached to a place in a book. It is located by string offsets plus a chapter
 * number, a child index and a top percentage, and carries an updated timestamp. equals and
 * hashCode use only id, email, bookId, chapter, note text, topOffset and leftOffset. chapterNo,
 * childIndex, topPercent and updated are ignored, so two notes that differ only in those compare
 * equal and share a hash, which matters when notes sit in sets or serve as map keys. Every field
 * is a string or boxed type and defaults to null.
 */
package com.fenteria.backend.domain;

public class Note {

    private String bookId;
    private String chapter;
    private String email;
    private String id;
    /**
     * Boxed Long, so an unset timestamp reads as null, unlike the primitive long timestamps in
     * Device.
     */
    private Long updated;
    private String note;
    /**
     * Both offsets are stored as strings, so their units and format are whatever the caller
     * stored.
     */
    private String topOffset;
    private String leftOffset;
    private Integer chapterNo;
    private Integer childIndex;
    /**
     * Not part of equals or hashCode, like chapterNo and childIndex.
     */
    private Double topPercent;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Note note1 = (Note) o;

        // Fields are compared in the same order that hashCode folds them, and for each field null
        // equals only null.
        if (id != null ? !id.equals(note1.id) : note1.id != null)
            return false;
        if (email != null ? !email.equals(note1.email) : note1.email != null)
            return false;
        if (bookId != null ? !bookId.equals(note1.bookId) : note1.bookId != null)
            return false;
        if (chapter != null ? !chapter.equals(note1.chapter) : note1.chapter != null)
            return false;
        if (note != null ? !note.equals(note1.note) : note1.note != null)
            return false;
        if (topOffset != null ? !topOffset.equals(note1.topOffset) : note1.topOffset != null)
            return false;
        return leftOffset != null ? leftOffset.equals(note1.leftOffset) : note1.leftOffset == null;

    }

    public String getBookId() {
        return bookId;
    }

    public String getChapter() {
        return chapter;
    }

    public Integer getChapterNo() {
        return chapterNo;
    }

    public Integer getChildIndex() {
        return childIndex;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getLeftOffset() {
        return leftOffset;
    }

    public String getNote() {
        return note;
    }

    public String getTopOffset() {
        return topOffset;
    }

    public Double getTopPercent() {
        return topPercent;
    }

    public Long getUpdated() {
        return updated;
    }

    @Override
    public int hashCode() {
        // Folds the same seven fields as equals, using multiplier 31 and 0 for null, so equal
        // notes get equal hashes. Adding a field to one method but not the other breaks that
        // contract.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (bookId != null ? bookId.hashCode() : 0);
        result = 31 * result + (chapter != null ? chapter.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (topOffset != null ? topOffset.hashCode() : 0);
        result = 31 * result + (leftOffset != null ? leftOffset.hashCode() : 0);
        return result;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setChapterNo(Integer chapterNo) {
        this.chapterNo = chapterNo;
    }

    public void setChildIndex(Integer childIndex) {
        this.childIndex = childIndex;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeftOffset(String leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTopOffset(String topOffset) {
        this.topOffset = topOffset;
    }

    public void setTopPercent(Double topPercent) {
        this.topPercent = topPercent;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        // Prints every field, including the ones equals ignores.
        return "Note{" +
                "id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", bookId='" + bookId + '\'' +
                ", chapter='" + chapter + '\'' +
                ", note='" + note + '\'' +
                ", topOffset='" + topOffset + '\'' +
                ", leftOffset='" + leftOffset + '\'' +
                ", childIndex=" + childIndex +
                ", topPercent=" + topPercent +
                ", chapterNo=" + chapterNo +
                ", updated=" + updated +
                '}';
    }
}
