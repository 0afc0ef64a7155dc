/*
 * Plain mutable holder for a score: correct and attempts counts plus start and end times, all
 * longs. The no-argument constructor leaves every field at zero, and toString prints all four
 * values.
 */
package com.fenteria.guessthemove;

public class GtmScore {
    public long correct;
    public long attempts;
    public long startTime;
    public long endTime;

    public GtmScore() {
    }

    @Override
    public String toString() {
        return "GTMScore{" +
                "correct=" + correct +
                ", attempts=" + attempts +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public GtmScore(long correct, long attempts, long startTime, long endTime) {
        this.correct = correct;
        this.attempts = attempts;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
