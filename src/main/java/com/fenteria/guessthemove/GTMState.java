/*
 * Holds the side the user plays and the current node index, and lets both travel through a Parcel.
 * writeToParcel writes userSide and then curNode, and the Parcel constructor reads them back in
 * that same order. Changing one without the other would swap the two values.
 */
package com.fenteria.guessthemove;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.puzzles.PuzzleStateType;

public class GTMState implements Parcelable, PuzzleStateType {
    public int userSide;
    public int curNode;

    public GTMState(int userSide, int curNode) {
        this.userSide = userSide;
        this.curNode = curNode;
    }

    @Override
    public String toString() {
        return "GTMState{" +
                "userSide=" + userSide +
                ", curNode=" + curNode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userSide);
        dest.writeInt(this.curNode);
    }

    protected GTMState(Parcel in) {
        this.userSide = in.readInt();
        this.curNode = in.readInt();
    }

    /**
     * Used by the Android framework to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<GTMState> CREATOR = new Creator<GTMState>() {
        @Override
        public GTMState createFromParcel(Parcel source) {
            return new GTMState(source);
        }

        @Override
        public GTMState[] newArray(int size) {
            return new GTMState[size];
        }
    };
}
