/*
 * Mutable record of one spaced repetition card: positions, moves, book location, scheduling times
 * and status. It implements Android Parcelable, so it can be flattened into a Parcel and rebuilt
 * from one. writeToParcel writes fourteen values, and the protected Parcel constructor, reached
 * through CREATOR, reads them back. The two only work together while they keep the same field
 * order and types, because a Parcel stores no field names. There is no equals or hashCode, so
 * instances compare by identity.
 */
package com.fenteria.backend.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class SpacedRepCard implements Parcelable {
    private long id;
    private String bookId;
    private String chapter;
    private int childIndex;
    private String fen;
    private String endFen;
    private String moves;
    private String san;
    private int userColor;
    private int type;
    private String title;
    private long due;
    private String status;
    private long created;

    /**
     * The no-argument constructor leaves numbers at 0 and strings null, so a card can be built
     * through setters.
     */
    public SpacedRepCard() {
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapter() {
        return chapter;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public long getCreated() {
        return created;
    }

    public long getDue() {
        return due;
    }

    public String getEndFen() {
        return endFen;
    }

    public String getFen() {
        return fen;
    }

    public long getId() {
        return id;
    }

    public String getMoves() {
        return moves;
    }

    public String getSan() {
        return san;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUserColor() {
        return userColor;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDue(long due) {
        this.due = due;
    }

    public void setEndFen(String endFen) {
        this.endFen = endFen;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMoves(String moves) {
        this.moves = moves;
    }

    public void setSan(String san) {
        this.san = san;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserColor(int userColor) {
        this.userColor = userColor;
    }

    /**
     * Lists every field, in the same order as the parcel layout.
     */
    @Override
    public String toString() {
        return "SpacedRepCard{" +
                "id=" + id +
                ", bookId='" + bookId + '\'' +
                ", chapter='" + chapter + '\'' +
                ", childIndex=" + childIndex +
                ", fen='" + fen + '\'' +
                ", endFen='" + endFen + '\'' +
                ", moves='" + moves + '\'' +
                ", san='" + san + '\'' +
                ", userColor=" + userColor +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", due=" + due +
                ", status='" + status + '\'' +
                ", created=" + created +
                '}';
    }

    /**
     * Returns 0, which declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: long id, strings bookId and chapter, int
     * childIndex, the four strings fen, endFen, moves and san, ints userColor and type, string
     * title, long due, string status and long created. Adding, removing or reordering a field
     * means changing the Parcel constructor in the same way, or every later value is read from the
     * wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(bookId);
        dest.writeString(chapter);
        dest.writeInt(childIndex);
        dest.writeString(fen);
        dest.writeString(endFen);
        dest.writeString(moves);
        dest.writeString(san);
        dest.writeInt(userColor);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeLong(due);
        dest.writeString(status);
        dest.writeLong(created);
    }

    /**
     * The static factory Android uses to rebuild cards from a Parcel and to allocate arrays of
     * them.
     */
    public static final Parcelable.Creator<SpacedRepCard> CREATOR = new Parcelable.Creator<SpacedRepCard>() {
        @Override
        public SpacedRepCard createFromParcel(Parcel in) {
            return new SpacedRepCard(in);
        }

        @Override
        public SpacedRepCard[] newArray(int size) {
            return new SpacedRepCard[size];
        }
    };

    /**
     * Reads values back in exactly the order writeToParcel wrote them; readString returns null
     * where null was written, so null fields survive the round trip.
     */
    protected SpacedRepCard(Parcel in) {
        id = in.readLong();
        bookId = in.readString();
        chapter = in.readString();
        childIndex = in.readInt();
        fen = in.readString();
        endFen = in.readString();
        moves = in.readString();
        san = in.readString();
        userColor = in.readInt();
        type = in.readInt();
        title = in.readString();
        due = in.readLong();
        status = in.readString();
        created = in.readLong();
    }
}
