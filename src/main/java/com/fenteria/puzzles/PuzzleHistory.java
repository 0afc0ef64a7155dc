/*
 * Carries one row for the puzzle history dialog: the puzzle index, title, status and a drawable
 * resource id for the status icon. It implements Parcelable so a list of rows can travel in the
 * dialog's arguments bundle. writeToParcel and the Parcel constructor must agree on field order,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.fenteria.puzzles;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.db.PuzzleHistoryTable;

public class PuzzleHistory implements Parcelable {
    private int index;
    private PuzzleHistoryTable.PuzzleStatus status;
    private String title;
    /**
     * The history list uses this as the left compound drawable of the status text; 0 shows no
     * icon.
     */
    private int imgStatus;

    public PuzzleHistory(int index, String title, PuzzleHistoryTable.PuzzleStatus status, int imgStatus) {
        this.index = index;
        this.title = title;
        this.status = status;
        this.imgStatus = imgStatus;
    }

    public int getImgStatus() {
        return imgStatus;
    }

    public int getIndex() {
        return index;
    }


    public PuzzleHistoryTable.PuzzleStatus getStatus() {

        return status;
    }

    public String getTitle() {
        return title;
    }

    // The status is written to the parcel by its enum name.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.title);
        dest.writeInt(imgStatus);
        // A null status is written as a null string and read back as null.
        dest.writeString(this.status == null ? null : this.status.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in the order writeToParcel wrote them: index, then title, then
     * imgStatus, then status.
     */
    protected PuzzleHistory(Parcel in) {
        this.index = in.readInt();
        this.title = in.readString();
        this.imgStatus = in.readInt();
        String statusName = in.readString();
        // Reading by name keeps parcels valid if constants are reordered. valueOf throws
        // IllegalArgumentException for a name the enum no longer has.
        this.status = statusName == null ? null : PuzzleHistoryTable.PuzzleStatus.valueOf(statusName);
    }

    public static final Creator<PuzzleHistory> CREATOR = new Creator<PuzzleHistory>() {
        @Override
        public PuzzleHistory createFromParcel(Parcel source) {
            return new PuzzleHistory(source);
        }

        @Override
        public PuzzleHistory[] newArray(int size) {
            return new PuzzleHistory[size];
        }
    };
}
