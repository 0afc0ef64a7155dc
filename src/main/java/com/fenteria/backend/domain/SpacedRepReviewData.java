/*
 * Holds the result of one card review: the move attempts, start and end times, the card id and an
 * early flag.
 */
package com.fenteria.backend.domain;

import java.util.List;

public class SpacedRepReviewData {

    /**
     * Starts null, and the getter returns the stored list itself, so changes made through it show
     * up here.
     */
    private List<MoveAttempt> moveAttempts;

    private long startTime;

    private long endTime;

    private long cardId;

    /**
     * Exposed as isEarly() and setEarly(), following bean naming for a boolean.
     */
    private boolean isEarly;

    public long getCardId() {
        return cardId;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<MoveAttempt> getMoveAttempts() {
        return moveAttempts;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEarly() {
        return isEarly;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public void setEarly(boolean early) {
        isEarly = early;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMoveAttempts(List<MoveAttempt> moveAttempts) {
        this.moveAttempts = moveAttempts;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
