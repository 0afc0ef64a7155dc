/*
 * Pairs an integer rating with a long dateTime. The no-argument constructor leaves both at 0, the
 * two-argument constructor sets both, and setters allow mapping or later changes.
 */
package com.fenteria.backend.domain;

public class RatingStats {
    private int rating;
    private long dateTime;

    public RatingStats() {
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getRating() {
        return rating;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "RatingStats{" +
                "rating=" + rating +
                ", dateTime=" + dateTime +
                '}';
    }

    public RatingStats(int rating, long dateTime) {
        this.rating = rating;
        this.dateTime = dateTime;
    }
}
