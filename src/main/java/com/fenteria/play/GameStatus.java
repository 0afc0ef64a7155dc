/*
 * Pairs a game's state (still going or over) with the reason it ended, plus an integer result
 * shown only by toString. Callers leave subStatus null while the game is ongoing.
 */
package com.fenteria.play;

public class GameStatus {
    public Status status;
    public SubStatus subStatus;
    /**
     * Read nowhere but toString; the presenter here always passes -1.
     */
    private int result;

    public GameStatus(Status status,
                      SubStatus subStatus,
                      int result) {
        this.status = status;
        this.subStatus = subStatus;
        this.result = result;
    }

    @Override
    public String toString() {
        return "GameStatus{" +
                "status=" + status +
                ", subStatus=" + subStatus +
                ", result=" + result +
                '}';
    }

    public enum Status {
        ONGOING,
        OVER,
    }

    public enum SubStatus {
        WIN_CHECKMATE,
        DRAW_STALEMATE,
        DRAW_INSUFFICIENT_MATERIAL,
        DRAW_FIFTY_MOVES,
        DRAW_THREEFOLD;
    }

}
