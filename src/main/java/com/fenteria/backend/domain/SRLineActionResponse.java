/*
 * Pairs a count of due lines with one SpacedRepCard in a single response value.
 */
package com.fenteria.backend.domain;

public class SRLineActionResponse {
    /**
     * These fields have package access, so other classes in this package can read and write them
     * without the accessors; linesDue defaults to 0.
     */
    int linesDue;
    SpacedRepCard card;

    public SpacedRepCard getCard() {
        return card;
    }

    public int getLinesDue() {
        return linesDue;
    }

    public void setCard(SpacedRepCard card) {
        this.card = card;
    }

    public void setLinesDue(int linesDue) {
        this.linesDue = linesDue;
    }

    @Override
    public String toString() {
        return "SRLineActionResponse{" +
                "linesDue=" + linesDue +
                ", card=" + card +
                '}';
    }
}
