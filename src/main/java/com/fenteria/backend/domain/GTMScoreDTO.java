/*
 * Holds a score record in public boxed Long fields, so any count or time can be null when absent.
 * The no-argument constructor leaves every field null, and the seven-argument constructor sets
 * each field in declaration order.
 */
package com.fenteria.backend.domain;

import java.io.Serializable;

public class GTMScoreDTO implements Serializable {
    public String bookId;
    public Long correct;
    public Long attempts;
    public Long duration;
    public Long createdOn;
    public Long lastUpdate;
    public Long perMoveTimeSeconds;


    public GTMScoreDTO() {
    }


    @Override
    public String toString() {
        return "GTMScoreDTO{" +
                "bookId='" + bookId + '\'' +
                ", correct=" + correct +
                ", attempts=" + attempts +
                ", duration=" + duration +
                ", createdOn=" + createdOn +
                ", lastUpdate=" + lastUpdate +
                ", perMoveTimeSeconds=" + perMoveTimeSeconds +
                '}';
    }

    /**
     * The arguments follow field order exactly, and six of them are Long, so swapping two of those
     * still compiles.
     */
    public GTMScoreDTO(String bookId, Long correct, Long attempts, Long duration, Long createdOn, Long lastUpdate, Long perMoveTimeSeconds) {
        this.bookId = bookId;
        this.correct = correct;
        this.attempts = attempts;
        this.duration = duration;
        this.createdOn = createdOn;
        this.lastUpdate = lastUpdate;
        this.perMoveTimeSeconds = perMoveTimeSeconds;
    }
}
