/*
 * Carries a category's id and name between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, an int and then a
 * string, and CREATOR builds instances and arrays from that. Equality and hashing use the id
 * alone.
 */
package com.fenteria.backend.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store category. Two categories are equal when their ids are, whatever their names.
 */
public class BookCategory implements Parcelable {
    private int id;
    private String name;

    public BookCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The reads must match the order in writeToParcel; swapping them would read the name's bytes
     * as the id.
     */
    protected BookCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<BookCategory> CREATOR = new Creator<BookCategory>() {
        @Override
        public BookCategory createFromParcel(Parcel in) {
            return new BookCategory(in);
        }

        @Override
        public BookCategory[] newArray(int size) {
            return new BookCategory[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // A null or any other type gives false, so BookCategory(3, "Openings") equals
        // BookCategory(3, "Endgames").
        return o instanceof BookCategory && ((BookCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashing by id alone keeps equal categories in the same hash bucket whatever their names.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
