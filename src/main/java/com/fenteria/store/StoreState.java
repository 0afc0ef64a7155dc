/*
 * Parcelable snapshot of the store screen state: the selected category, a position and a publisher
 * id.
 */
package com.fenteria.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.backend.domain.BookCategory;

public class StoreState implements Parcelable {
    public StoreState() {
    }

    public BookCategory category;
    public int position;
    public int publisherId;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order category, position, publisherId. The Parcel constructor
        // must read them in the same order, or restored values land in the wrong fields.
        dest.writeParcelable(category, flags);
        dest.writeInt(position);
        dest.writeInt(publisherId);
    }


    protected StoreState(Parcel in) {
        // BookCategory's class loader is needed to rebuild the category. A null category written
        // above is read back as null.
        category = in.readParcelable(BookCategory.class.getClassLoader());
        position = in.readInt();
        publisherId = in.readInt();
    }

    public static final Creator<StoreState> CREATOR = new Creator<StoreState>() {
        @Override
        public StoreState createFromParcel(Parcel in) {
            return new StoreState(in);
        }

        @Override
        public StoreState[] newArray(int size) {
            return new StoreState[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }
}
