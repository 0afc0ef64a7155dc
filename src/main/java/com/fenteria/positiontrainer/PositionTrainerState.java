package com.fenteria.positiontrainer;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.guessthemove.GTMState;
import com.fenteria.puzzles.PuzzleStateType;

/**
 * Adds review data, a spaced-repetition card and the isEarly flag to the saved side and node.
 */
public class PositionTrainerState extends GTMState implements Parcelable,
        PuzzleStateType {
    public PositionTrainerReviewData reviewData;
    public SpacedRepCard spacedRepCard;
    public boolean isEarly;

    public PositionTrainerState(int userSide,
                                int curNode,
                                PositionTrainerReviewData reviewData,
                                SpacedRepCard spacedRepCard,
                                boolean isEarly) {
        super(userSide, curNode);
        this.reviewData = reviewData;
        this.spacedRepCard = spacedRepCard;
        this.isEarly = isEarly;
    }

    @Override
    public String toString() {
        return "PositionTrainerState{" +
                "reviewData=" + reviewData +
                ", spacedRepCard=" + spacedRepCard +
                ", isEarly=" + isEarly +
                ", userSide=" + userSide +
                ", curNode=" + curNode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parent's fields are written first. The constructor must read them in the same order
     * through super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.reviewData, flags);
        dest.writeParcelable(this.spacedRepCard, flags);
        // A boolean is written as one byte, 1 or 0. It is read back as any nonzero value.
        dest.writeByte(this.isEarly ? (byte) 1 : (byte) 0);
    }

    protected PositionTrainerState(Parcel in) {
        super(in);
        // The class loader is passed so the nested Parcelable types can be found when reading.
        this.reviewData = in.readParcelable(PositionTrainerReviewData.class.getClassLoader());
        this.spacedRepCard = in.readParcelable(SpacedRepCard.class.getClassLoader());
        this.isEarly = in.readByte() != 0;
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
