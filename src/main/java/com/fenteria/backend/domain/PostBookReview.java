package com.fenteria.backend.domain;

/**
 * A review as posted or updated: whole-star rating, title and text.
 */
public class PostBookReview {
    private final int rating;
    private final String title;
    private final String text;

    public PostBookReview(int rating, String title, String text) {
        this.rating = rating;
        this.title = title;
        this.text = text;
    }
}
