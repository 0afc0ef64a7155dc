/*
 * Carries the outcome of one puzzle attempt: the position, whether it was solved, the solution,
 * the book and chapter, and the elapsed time. It also holds the user's puzzle status and chapter
 * status objects. It is a mutable bean with plain accessors and no checks. solved and time are
 * primitives, so an unset instance reads false and 0, while the strings and status objects read
 * null.
 */
package com.fenteria.backend.domain;

public class PuzzleSolving {

    private String fen;
    private boolean solved;
    private String solution;
    private String book;
    private String chapter;
    private long time;

    private UserPuzzleStatus puzzleStatus;
    private UserPuzzleChapterStatus chapterStatus;

    public String getBook() {
        return book;
    }

    public String getChapter() {
        return chapter;
    }

    public UserPuzzleChapterStatus getChapterStatus() {
        return chapterStatus;
    }

    public String getFen() {
        return fen;
    }

    public UserPuzzleStatus getPuzzleStatus() {
        return puzzleStatus;
    }

    public String getSolution() {
        return solution;
    }

    public long getTime() {
        return time;
    }

    /**
     * The boolean getter uses the is prefix, which bean-style mappers resolve to the property
     * solved.
     */
    public boolean isSolved() {
        return solved;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setChapterStatus(UserPuzzleChapterStatus chapterStatus) {
        this.chapterStatus = chapterStatus;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public void setPuzzleStatus(UserPuzzleStatus puzzleStatus) {
        this.puzzleStatus = puzzleStatus;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Nests the status objects' own toString output.
        return "PuzzleSolving{" +
                "fen='" + fen + '\'' +
                ", solved=" + solved +
                ", solution='" + solution + '\'' +
                ", book='" + book + '\'' +
                ", chapter='" + chapter + '\'' +
                ", time=" + time +
                ", puzzleStatus=" + puzzleStatus +
                ", chapterStatus=" + chapterStatus +
                '}';
    }
}
