/*
 * Records one move attempt, made up of the moves entered, the expected move and a time, and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order: string list, then string, then int. CREATOR is
 * the hook the platform calls to rebuild instances and arrays.
 */
package com.fenteria.backend.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MoveAttempt implements Parcelable {

    public List<String> userMoves;
    public String correctMove;
    public int time;

    public MoveAttempt(List<String> userMoves, String correctMove, int time) {
        this.userMoves = userMoves;
        this.correctMove = correctMove;
        this.time = time;
    }

    public String getCorrectMove() {
        return correctMove;
    }

    public int getTime() {
        return time;
    }

    public List<String> getUserMoves() {
        return userMoves;
    }

    public void setCorrectMove(String correctMove) {
        this.correctMove = correctMove;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUserMoves(List<String> userMoves) {
        this.userMoves = userMoves;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.userMoves);
        dest.writeString(this.correctMove);
        dest.writeInt(this.time);
    }

    public static final Parcelable.Creator<MoveAttempt> CREATOR = new Parcelable.Creator<MoveAttempt>() {
        @Override
        public MoveAttempt createFromParcel(Parcel source) {
            return new MoveAttempt(source);
        }

        @Override
        public MoveAttempt[] newArray(int size) {
            return new MoveAttempt[size];
        }
    };

    protected MoveAttempt(Parcel in) {
        // Reads must mirror the write order in writeToParcel exactly, or every later field is read
        // from the wrong position.
        this.userMoves = in.createStringArrayList();
        this.correctMove = in.readString();
        this.time = in.readInt();
    }
}
