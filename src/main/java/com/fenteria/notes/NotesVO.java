/*
 * Holds one note's place in a book (chapter number and name, child index and a deprecated scroll
 * percent), its text, a short snippet and the sync flags inherited from SyncData. It travels
 * between components as a Parcelable. writeToParcel writes the parent's fields first and then its
 * own, and the Parcel constructor must read them back in exactly that order.
 */
package com.fenteria.notes;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.sync.SyncData;

public class NotesVO extends SyncData implements Parcelable {
    public static final Creator<NotesVO> CREATOR = new Creator<NotesVO>() {
        @Override
        public NotesVO createFromParcel(Parcel in) {
            return new NotesVO(in);
        }

        @Override
        public NotesVO[] newArray(int size) {
            return new NotesVO[size];
        }
    };

    @Deprecated
    public float scrollPercent;
    public String bookId;
    public int chapterNo;
    public String noteId;
    private String text;
    public Integer childIndex;
    public Long updated;
    public String snippet;
    public String chapter;

    public NotesVO(int chapter_no, String book_id, String note_id, String text, Integer childIndex, final String chapter, Long updated) {
        this.updated =  System.currentTimeMillis();
        chapterNo = chapter_no;
        bookId = book_id;
        noteId = note_id;
        this.text = text;
        this.childIndex = childIndex;
        this.chapter = chapter;
        // updated ends up as the argument, which may be null, as it is when fromCursor reads a
        // NULL column.
        this.updated = updated;
        updateSnippet();
    }

    /**
     * Leaves text, snippet and noteId null; setText later fills both text and snippet.
     */
    public NotesVO(float scrollYPercent, String bookId, int chapterNo, Integer childIndex, String chapter) {
        this.updated = System.currentTimeMillis();
        this.scrollPercent = scrollYPercent;
        this.bookId = bookId;
        this.chapterNo = chapterNo;
        this.childIndex = childIndex;
        this.chapter = chapter;
    }

    protected NotesVO(Parcel in) {
        super(in);
        // updated is not part of the parcel, so the copy takes the current time instead.
        updated = System.currentTimeMillis();
        scrollPercent = in.readFloat();
        bookId = in.readString();
        chapterNo = in.readInt();
        noteId = in.readString();
        text = in.readString();
        // A flag byte comes before childIndex: 0 means null, and anything else means an int
        // follows.
        if (in.readByte() == 0) {
            childIndex = null;
        } else {
            childIndex = in.readInt();
        }
        snippet = in.readString();
        chapter = in.readString();
    }

    private void updateSnippet() {
        if (text != null) {
            // Keeps at most the first 6 characters: "Hello world" gives "Hello " and "Hi" gives
            // "Hi". A null text leaves the old snippet in place.
            snippet = text.substring(0, Math.min(6, text.length()));
        }
    }

    public String getSnippet() {
        return snippet;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        updateSnippet();
    }

    @Override
    public String toString() {
        return "NotesVO{" +
                "scrollYPercent=" + scrollPercent +
                ", bookId='" + bookId + '\'' +
                ", chpNo=" + chapterNo +
                ", noteId='" + noteId + '\'' +
                ", text='" + text + '\'' +
                ", childIndex=" + childIndex +
                ", noteSnippet='" + snippet + '\'' +
                ", chapter='" + chapter + '\'' +
                ", shouldSync=" + shouldSync +
                ", isDeleted=" + deleted +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.scrollPercent);
        dest.writeString(this.bookId);
        dest.writeInt(this.chapterNo);
        dest.writeString(this.noteId);
        dest.writeString(this.text);
        if (childIndex == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.childIndex);
        }
        // The stored snippet is written as it is rather than rebuilt from the text when read.
        dest.writeString(this.snippet);
        dest.writeString(this.chapter);
    }
}
