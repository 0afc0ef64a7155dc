/*
 * Tracks a user's review of a trainer position: overall and per-move start times, move attempts,
 * the moves the user entered and the failed-move count. Setters fill it during a review, and it is
 * written to and rebuilt from a Parcel field by field in a fixed order.
 */
package com.fenteria.positiontrainer;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.backend.domain.MoveAttempt;

import java.util.ArrayList;
import java.util.List;

public class PositionTrainerReviewData implements Parcelable {
    private long startTime;
    /**
     * Start of the current move, separate from startTime, which marks the start of the whole
     * review.
     */
    private long moveStartTime;
    /**
     * Starts null, unlike userMoves, until a list is set.
     */
    private List<MoveAttempt> moveAttempts;
    /**
     * Starts as an empty list so callers can add moves without setting it first.
     */
    private List<String> userMoves = new ArrayList<>();
    private int moveFailCount;

    public PositionTrainerReviewData() {
    }

    public List<MoveAttempt> getMoveAttempts() {
        return moveAttempts;
    }

    public int getMoveFailCount() {
        return moveFailCount;
    }

    public long getMoveStartTime() {
        return moveStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns the live list, not a copy, so additions by a caller change this object.
     */
    public List<String> getUserMoves() {
        return userMoves;
    }

    public void setMoveAttempts(List<MoveAttempt> moveAttempts) {
        this.moveAttempts = moveAttempts;
    }

    public void setMoveFailCount(int moveFailCount) {
        this.moveFailCount = moveFailCount;
    }

    public void setMoveStartTime(long moveStartTime) {
        this.moveStartTime = moveStartTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserMoves(List<String> userMoves) {
        this.userMoves = userMoves;
    }

    @Override
    public String toString() {
        return "PositionTrainerReviewData{" +
                "startTime=" + startTime +
                ", moveStartTime=" + moveStartTime +
                ", moveAttempts=" + moveAttempts +
                ", userMoves=" + userMoves +
                ", mMoveFailCount=" + moveFailCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order (two longs, the attempts list, the string list, then
        // the count), and the parcel constructor must read them back in the same order.
        dest.writeLong(this.startTime);
        dest.writeLong(this.moveStartTime);
        // A null attempts list is written as a null marker and comes back as null when read.
        dest.writeTypedList(this.moveAttempts);
        dest.writeStringList(this.userMoves);
        dest.writeInt(this.moveFailCount);
    }

    protected PositionTrainerReviewData(Parcel in) {
        this.startTime = in.readLong();
        this.moveStartTime = in.readLong();
        // Uses MoveAttempt.CREATOR to rebuild each attempt.
        this.moveAttempts = in.createTypedArrayList(MoveAttempt.CREATOR);
        // The default empty list is replaced here by whatever was parcelled, including null.
        this.userMoves = in.createStringArrayList();
        this.moveFailCount = in.readInt();
    }

    public static final Parcelable.Creator<PositionTrainerReviewData> CREATOR = new Parcelable.Creator<PositionTrainerReviewData>() {
        @Override
        public PositionTrainerReviewData createFromParcel(Parcel source) {
            return new PositionTrainerReviewData(source);
        }

        @Override
        public PositionTrainerReviewData[] newArray(int size) {
            return new PositionTrainerReviewData[size];
        }
    };
}
