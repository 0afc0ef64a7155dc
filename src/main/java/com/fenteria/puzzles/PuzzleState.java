/*
 * Parcelable puzzle state holding the current puzzle index and whether difficult-puzzles mode is
 * on. It implements PuzzleStateType, the type that PuzzlePresenter.getState returns. writeToParcel
 * and the Parcel constructor keep the same field order.
 */
package com.fenteria.puzzles;

import android.os.Parcel;
import android.os.Parcelable;

public class PuzzleState implements Parcelable, PuzzleStateType {

    public int puzzleIndex;

    public boolean isDifficultPuzzlesMode;

    public PuzzleState(int puzzleIndex, boolean isDifficultPuzzlesMode) {
        this.puzzleIndex = puzzleIndex;
        this.isDifficultPuzzlesMode = isDifficultPuzzlesMode;
    }

    @Override
    public String toString() {
        return "PuzzleState{" +
                "puzzleIndex=" + puzzleIndex +
                ", isDifficultPuzzlesMode=" + isDifficultPuzzlesMode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.puzzleIndex);
        // The boolean is written as a single byte, 1 or 0. The Parcel constructor reads the int
        // first and then treats any non-zero byte as true.
        dest.writeByte(this.isDifficultPuzzlesMode ? (byte) 1 : (byte) 0);
    }

    protected PuzzleState(Parcel in) {
        this.puzzleIndex = in.readInt();
        this.isDifficultPuzzlesMode = in.readByte() != 0;
    }

    public static final Creator<PuzzleState> CREATOR = new Creator<PuzzleState>() {
        @Override
        public PuzzleState createFromParcel(Parcel source) {
            return new PuzzleState(source);
        }

        @Override
        public PuzzleState[] newArray(int size) {
            return new PuzzleState[size];
        }
    };
}
