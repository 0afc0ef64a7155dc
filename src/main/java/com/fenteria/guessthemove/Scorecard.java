/*
 * Parcelable result summary of the kind passed to the view's showResults. Accuracy, duration and
 * per-move time are kept as strings, while correct and attempts stay numeric longs. The CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.fenteria.guessthemove;

import android.os.Parcel;
import android.os.Parcelable;

public class Scorecard implements Parcelable {
    public String accuracy;
    public long correct;
    public long attempts;
    public String duration;
    public String perMoveTime;

    public Scorecard(String accuracy, long correct, long attempts, String duration,
                     String perMoveTime) {
        this.accuracy = accuracy;
        this.correct = correct;
        this.attempts = attempts;
        this.duration = duration;
        this.perMoveTime = perMoveTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is string, long, long, string, string; the Parcel constructor must read in
        // exactly this order or the values shift into the wrong fields.
        dest.writeString(this.accuracy);
        dest.writeLong(this.correct);
        dest.writeLong(this.attempts);
        dest.writeString(this.duration);
        dest.writeString(this.perMoveTime);
    }

    protected Scorecard(Parcel in) {
        this.accuracy = in.readString();
        this.correct = in.readLong();
        this.attempts = in.readLong();
        this.duration = in.readString();
        this.perMoveTime = in.readString();
    }

    public static final Creator<Scorecard> CREATOR = new Creator<Scorecard>() {
        @Override
        public Scorecard createFromParcel(Parcel source) {
            return new Scorecard(source);
        }

        @Override
        public Scorecard[] newArray(int size) {
            return new Scorecard[size];
        }
    };
}
