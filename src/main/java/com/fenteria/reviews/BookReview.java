/*
 * Room entity for table "rw" that stores one review per book and can also travel inside a Bundle
 * as a Parcelable. The superclass supplies the sync state that BookReviewDao filters on.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Each nullable
 * Integer or Long is preceded by a presence byte.
 */
package com.fenteria.reviews;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.fenteria.sync.SyncStatusEntity;

@Entity(tableName = "rw")
public class BookReview extends SyncStatusEntity implements Parcelable {
    /**
     * Primary key, so there is at most one review per book; DAO inserts replace an existing row
     * with the same id.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "bi")
    public String bookId;

    @ColumnInfo(name = "rid")
    public String reviewId;

    @ColumnInfo(name = "rt")
    public Integer rating;

    @ColumnInfo(name = "ti")
    public String title;

    @ColumnInfo(name = "de")
    public String reviewText;

    /**
     * Boxed so that a review with no time can be stored and parcelled as null.
     */
    @ColumnInfo(name = "ts")
    public Long timeStamp;

    /**
     * Stored as an int flag; getUnsyncedNotIgnored only returns rows where this is 0.
     */
    @ColumnInfo(name = "ig", defaultValue = "0")
    public int ignore = 0;

    @Override
    public String toString() {
        // Leaves out ignore and the inherited sync state.
        return "BookReview{" +
                "bookId='" + bookId + '\'' +
                ", reviewId='" + reviewId + '\'' +
                ", rating=" + rating +
                ", title='" + title + '\'' +
                ", reviewText='" + reviewText + '\'' +
                ", timeStamp=" + timeStamp +
                '}';
    }

    public BookReview() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ignore flag and the inherited fields are not written, so a copy read back from a Parcel
     * has ignore 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.reviewId);
        // A rating of 4 is written as byte 1 then int 4; a null rating is written as byte 0 alone.
        if (this.rating == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.rating);
        }
        dest.writeString(this.title);
        dest.writeString(this.reviewText);
        if (this.timeStamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.timeStamp);
        }
    }

    /**
     * Used by the dialog for a review it creates itself; bookId, reviewId and timeStamp stay null.
     */
    public BookReview(int rating, String title, String reviewText) {
        this.rating = rating;
        this.title = title;
        this.reviewText = reviewText;
    }

    public BookReview(@NonNull String bookId, String reviewId, Integer rating, String title, String reviewText, Long timeStamp) {
        this.bookId = bookId;
        this.reviewId = reviewId;
        this.rating = rating;
        this.title = title;
        this.reviewText = reviewText;
        this.timeStamp = timeStamp;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a presence byte of 0 means null
     * with no value after it.
     */
    protected BookReview(Parcel in) {
        this.bookId = in.readString();
        this.reviewId = in.readString();
        if (in.readByte() == 0) {
            this.rating = null;
        } else {
            this.rating = in.readInt();
        }
        this.title = in.readString();
        this.reviewText = in.readString();
        if (in.readByte() == 0) {
            this.timeStamp = null;
        } else {
            this.timeStamp = in.readLong();
        }
    }

    /**
     * Bundle.getParcelable uses this to rebuild the review from a Parcel.
     */
    public static final Parcelable.Creator<BookReview> CREATOR = new Parcelable.Creator<BookReview>() {
        @Override
        public BookReview createFromParcel(Parcel source) {
            return new BookReview(source);
        }

        @Override
        public BookReview[] newArray(int size) {
            return new BookReview[size];
        }
    };
}
