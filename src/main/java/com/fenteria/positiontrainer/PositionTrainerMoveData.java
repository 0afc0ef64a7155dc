/*
 * Holds the data for one position-trainer line: a start FEN, a move color and a list of moves,
 * each with engine notation, SAN and FEN. Plain setters and getters fill and read it. The
 * Parcelable part carries only the start FEN and move color; the move list is not written or read.
 */
package com.fenteria.positiontrainer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PositionTrainerMoveData implements Parcelable {
    /**
     * Getter and setter share this list reference, so changes made by a caller show up here.
     */
    private List<MoveData> moves;
    private String startFEN;
    private int moveColor;

    public PositionTrainerMoveData() {
    }

    public int getMoveColor() {
        return moveColor;
    }

    public List<MoveData> getMoves() {
        return moves;
    }

    public String getStartFEN() {
        return startFEN;
    }

    public void setMoveColor(int moveColor) {
        this.moveColor = moveColor;
    }

    public void setMoves(List<MoveData> moves) {
        this.moves = moves;
    }

    public void setStartFEN(String startFEN) {
        this.startFEN = startFEN;
    }

    @Override
    public String toString() {
        return "PositionTrainerMoveData{" +
                "moves=" + moves +
                ", startFEN='" + startFEN + '\'' +
                ", moveColor='" + moveColor + '\'' +
                '}';
    }

    /**
     * One step of the line in three notations, filled through setters and parcelled nowhere.
     */
    public static class MoveData {
        private String engineMove;
        private String sanMove;
        private String fen;

        public String getEngineMove() {
            return engineMove;
        }

        public String getFen() {
            return fen;
        }

        public String getSanMove() {
            return sanMove;
        }

        public void setEngineMove(String engineMove) {
            this.engineMove = engineMove;
        }

        public void setFen(String fen) {
            this.fen = fen;
        }

        public void setSanMove(String sanMove) {
            this.sanMove = sanMove;
        }

        @Override
        public String toString() {
            return "MoveData{" +
                    "engineMove='" + engineMove + '\'' +
                    ", sanMove='" + sanMove + '\'' +
                    ", fen='" + fen + '\'' +
                    '}';
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, FEN then color, must match the read order in the parcel constructor.
        dest.writeString(startFEN);
        dest.writeInt(moveColor);
    }

    /**
     * Rebuilds only the FEN and color, so moves stays null after unparcelling.
     */
    protected PositionTrainerMoveData(Parcel in) {
        startFEN = in.readString();
        moveColor = in.readInt();
    }

    public static final Parcelable.Creator<PositionTrainerMoveData> CREATOR = new Parcelable.Creator<PositionTrainerMoveData>() {
        @Override
        public PositionTrainerMoveData createFromParcel(Parcel source) {
            return new PositionTrainerMoveData(source);
        }

        @Override
        public PositionTrainerMoveData[] newArray(int size) {
            return new PositionTrainerMoveData[size];
        }
    };
}
