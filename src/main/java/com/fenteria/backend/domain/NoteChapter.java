/*
 * Identifies a chapter of a book for grouping notes. equals and hashCode use only bookId and
 * chapter, so chapterNo rides along without affecting identity: two instances with the same book
 * and chapter but different numbers are equal.
 */
package com.fenteria.backend.domain;

public class NoteChapter {
    private String bookId;
    private String chapter;
    private Integer chapterNo;

    public NoteChapter(String bookId, String chapter, Integer chapterNo) {
        this.bookId=bookId;
        this.chapter=chapter;
        this.chapterNo=chapterNo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteChapter that = (NoteChapter) o;

        if (bookId != null ? !bookId.equals(that.bookId) : that.bookId != null)
            return false;
        return chapter != null ? chapter.equals(that.chapter) : that.chapter == null;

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

    @Override
    public int hashCode() {
        int result = bookId != null ? bookId.hashCode() : 0;
        result = 31 * result + (chapter != null ? chapter.hashCode() : 0);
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

    @Override
    public String toString() {
        // Labels bookId as book and leaves out chapterNo.
        return "NoteChapter{" +
                "book='" + bookId + '\'' +
                ", chapter='" + chapter + '\'' +
                '}';
    }

    /**
     * The no-argument constructor leaves all three fields null, for code that fills the object
     * through setters.
     */
    public NoteChapter() {

    }
}
