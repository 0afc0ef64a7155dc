/*
 * Pairs a Puzzle with its TrainingStats.
 */
package com.fenteria.backend.domain;

public class SolvingStats {
    private Puzzle puzzle;
    private TrainingStats stats;

    /**
     * Starts with a fresh TrainingStats, so getStats returns an object unless setStats is later
     * given null; puzzle starts null.
     */
    public SolvingStats() {
        stats = new TrainingStats();
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }

    public TrainingStats getStats() {
        return stats;
    }

    public void setPuzzle(Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    public void setStats(TrainingStats stats) {
        this.stats = stats;
    }

    @Override
    public String toString() {
        return "SolvingStats{" +
                "puzzle=" + puzzle +
                ", stats=" + stats +
                '}';
    }
}
