/*
 * Extends the saved guess-the-move state, the user's side and current node, with trainer review
 * data, a spaced-repetition card and an early flag, and makes the whole state Parcelable. The
 * parent's fields are written and read first, then the three added fields in the same order, so
 * both sides of the parcel must change together.
 */
package com.fenteria.positiontrainer;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.guessthemove.GTMState;
import com.fenteria.puzzles.PuzzleStateType;

/**
 * Adds review data, a spaced-repetition card and the early flag to the saved side and node.
 */
public class PositionTrainerState extends GTMState implements Parcelable,
        PuzzleStateType {
    public PositionTrainerReviewData reviewData;
    public SpacedRepCard card;
    /**
     * Set only through the constructor or the parcel; what callers use it for is not shown here.
     */
    public boolean early;

    public PositionTrainerState(int userSide,
                                int curNode,
                                PositionTrainerReviewData reviewData,
                                SpacedRepCard card,
                                boolean early) {
        super(userSide, curNode);
        this.reviewData = reviewData;
        this.card = card;
        this.early = early;
    }

    @Override
    public String toString() {
        return "PositionTrainerState{" +
                "reviewData=" + reviewData +
                ", card=" + card +
                ", early=" + early +
                ", userSide=" + userSide +
                ", curNode=" + curNode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first so the parent parcel constructor reads them before
        // the fields below.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.reviewData, flags);
        dest.writeParcelable(this.card, flags);
        // Parcel has no plain boolean write here, so the flag is stored as a byte, 1 or 0.
        dest.writeByte(this.early ? (byte) 1 : (byte) 0);
    }

    protected PositionTrainerState(Parcel in) {
        super(in);
        // Each nested parcelable needs its class's loader to be rebuilt; a null written for
        // reviewData or card reads back as null.
        this.reviewData = in.readParcelable(PositionTrainerReviewData.class.getClassLoader());
        this.card = in.readParcelable(SpacedRepCard.class.getClassLoader());
        // Any nonzero byte reads back as true.
        this.early = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PositionTrainerState> CREATOR = new Parcelable.Creator<PositionTrainerState>() {
        @Override
        public PositionTrainerState createFromParcel(Parcel source) {
            return new PositionTrainerState(source);
        }

        @Override
        public PositionTrainerState[] newArray(int size) {
            return new PositionTrainerState[size];
        }
    };
}
