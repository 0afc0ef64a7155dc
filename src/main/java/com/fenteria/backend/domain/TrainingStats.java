/*
 * Holds a rating, a best rating, solve and failure counts and a rating history, all freely
 * settable.
 */
package com.fenteria.backend.domain;

import java.util.ArrayList;
import java.util.List;

public class TrainingStats {
    /**
     * Every new stats object starts at 1000.
     */
    private double rating = 1000;
    /**
     * Field initializers run in textual order, so this copies the 1000 set just above; moving it
     * above rating would make it 0. setRating never updates this value.
     */
    private double bestRating = rating;
    private long resolved;
    private long failures;
    /**
     * Starts as an empty list rather than null, and getHistory hands out this same list.
     */
    private List<RatingStats> history = new ArrayList<>();

    public double getBestRating() {
        return bestRating;
    }

    public long getFailures() {
        return failures;
    }

    public List<RatingStats> getHistory() {
        return history;
    }

    public double getRating() {
        return rating;
    }

    public long getResolved() {
        return resolved;
    }

    public void setBestRating(double bestRating) {
        this.bestRating = bestRating;
    }

    public void setFailures(long failures) {
        this.failures = failures;
    }

    public void setHistory(List<RatingStats> history) {
        this.history = history;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setResolved(long resolved) {
        this.resolved = resolved;
    }

    @Override
    public String toString() {
        return "TrainingStats{" +
                "rating=" + rating +
                ", bestRating=" + bestRating +
                ", resolved=" + resolved +
                ", failures=" + failures +
                ", history=" + history +
                '}';
    }
}
