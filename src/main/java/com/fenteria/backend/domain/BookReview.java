package com.fenteria.backend.domain;

/**
 * A review as the server keeps it (not the Room entity reviews.BookReview).
 */
public class BookReview {
    private String id;
    private String bookId;
    private double rating;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public double getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
