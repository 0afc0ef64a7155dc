/*
 * Holds one puzzle: title, FEN position, solution, book and chapter, timing stats, count, best
 * scorer's email, rating and level. Only the first five fields have getters, and there are no
 * setters, so in this class the other fields can be read only through toString.
 */
package com.fenteria.backend.domain;

public class Puzzle {
    private String title;
    private String fen;
    private String solution;
    private String book;
    private String chapter;
    /**
     * The stats are boxed types, so absent values stay null.
     */
    private Long bestTime;
    private Long avgTime;
    private Long count;
    private String bestEmail;
    private Double rating;
    private LEVEL level;

    public String getBook() {
        return book;
    }

    public String getChapter() {
        return chapter;
    }

    public String getFen() {
        return fen;
    }

    public String getSolution() {
        return solution;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Puzzle{" +
                "title='" + title + '\'' +
                ", fen='" + fen + '\'' +
                ", solution='" + solution + '\'' +
                ", book='" + book + '\'' +
                ", chapter='" + chapter + '\'' +
                ", bestTime=" + bestTime +
                ", avgTime=" + avgTime +
                ", count=" + count +
                ", bestEmail='" + bestEmail + '\'' +
                ", rating=" + rating +
                ", level=" + level +
                '}';
    }

    public enum LEVEL {
        EASY, MODERATE, HARD, VERY_HAR
    }
}
