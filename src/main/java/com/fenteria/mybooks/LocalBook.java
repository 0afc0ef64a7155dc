/*
 * Holds one book in the local library as a Parcelable, so it can travel between Android
 * components. Instances come from a Book2 through populateFrom, from a StoreBook, or from
 * constructors and setters. Several Book2 fields land in fields with other names: description in
 * bookFile, downloadUrl in dateUploaded, premium in isPuzzles, disabled in defaultSample, gameTime
 * in isGtm. writeToParcel and the Parcel constructor must handle the same fields in the same order
 * with the same markers, so a new field has to be added at the same position in both. Nullable
 * numbers carry a presence byte, and nullable Booleans carry a three-state byte.
 */
package com.fenteria.mybooks;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenteria.StoreBook;
import com.fenteria.book.Book2;
import com.fenteria.util.AppUtils;

public class LocalBook implements Parcelable {


    public LocalBook() {
    }

    public void setChildIndex(Integer childIndex) {
        this.childIndex = childIndex;
    }

    public void setDateUploaded(String dateUploaded) {
        this.dateUploaded = dateUploaded;
    }

    public void setDefaultSample(boolean defaultSample) {
        this.defaultSample = defaultSample;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public void setGtm(Boolean gtm) {
        isGtm = gtm;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setSample(Boolean sample) {
        isSample = sample;
    }

    public void setLastChapterNo(Integer lastChapterNo) {
        this.lastChapterNo = lastChapterNo;
    }

    public void setLastGameNo(Integer lastGameNo) {
        this.lastGameNo = lastGameNo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPuzzles(Boolean puzzles) {
        isPuzzles = puzzles;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setScrollY(Integer scrollY) {
        this.scrollY = scrollY;
    }

    private String title;
    private String authors;
    private String dateUploaded;
    private String productId;
    /**
     * Cover image bytes copied from Book2.cover; travels through the parcel but is left out of
     * toString.
     */
    private byte[] image;
    /**
     * Chapter titles, which populateFrom gets by deserializing Book2.chapters.
     */
    private String[] chapters;
    private String bookFile;
    /**
     * Three-valued: null, true or false. The parcel keeps null apart from false.
     */
    private Boolean isSample;
    private String publisher;
    private Integer lastChapterNo;
    @Deprecated
    private Integer scrollY;
    private Integer lastGameNo;
    private Long rowId;
    private Boolean isPuzzles;
    private boolean deleted;
    /**
     * No setter, constructor or populateFrom assigns this, so it stays 0 unless a parcel supplies
     * it.
     */
    private long lastModified;
    private int useCount;
    private Integer childIndex;
    private boolean defaultSample;
    @Deprecated
    private Boolean isGtm;
    private String displayMode;
    private Double audioPlaybackPosition;

    public void setAudioPlaybackPosition(Double audioPlaybackPosition) {
        this.audioPlaybackPosition = audioPlaybackPosition;
    }

    /**
     * Overwrites this object's fields from BOOK. Integer flags become booleans only when they
     * equal 1; for example, isLocal 1 gives true, while 0, 2 or null give false. rowId becomes 0L
     * when BOOK.rowId is null, so after this call rowId is never null. When BOOK.chapters is null,
     * the existing chapters array is kept instead of being cleared, and lastModified is never
     * touched.
     */
    public void populateFrom(Book2 BOOK) {
        this.title = BOOK.title;
        this.authors = BOOK.author;
        this.image = BOOK.cover;
        this.productId = BOOK.productId;
        this.publisher = BOOK.publisher;
        this.isSample = BOOK.isLocal != null && BOOK.isLocal == 1;
        this.bookFile = BOOK.description;
        this.scrollY = BOOK.lastScroll;
        this.lastChapterNo = BOOK.lastReadChapter;
        if (BOOK.chapters != null)
            this.chapters = (String[]) AppUtils.deserialize(BOOK.chapters);
        this.dateUploaded = BOOK.downloadUrl;
        this.lastGameNo = BOOK.lastGame;
        // longValue widens BOOK.rowId; for example, a stored 42 becomes 42L.
        this.rowId = BOOK.rowId != null ? BOOK.rowId.longValue() : 0L;
        this.deleted = BOOK.deleted != null && BOOK.deleted == 1;
        this.isPuzzles = BOOK.premium != null && BOOK.premium == 1;
        this.useCount = BOOK.useCount;
        this.childIndex = BOOK.childIndex;
        this.defaultSample = BOOK.disabled != null && BOOK.disabled == 1;
        this.isGtm = BOOK.gameTime != null && BOOK.gameTime == 1;
        this.displayMode = BOOK.displayMode;
        this.audioPlaybackPosition = BOOK.audioPlaybackPosition;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.authors);
        dest.writeString(this.dateUploaded);
        dest.writeString(this.productId);
        dest.writeByteArray(this.image);
        dest.writeStringArray(this.chapters);
        dest.writeString(this.bookFile);
        // Encodes null as 0, true as 1 and false as 2. The reader maps 0 back to null, 1 to true
        // and any other byte to false.
        dest.writeByte((byte) (isSample == null ? 0 : isSample ? 1 : 2));
        dest.writeString(this.publisher);
        // A presence byte of 0 means no int follows; 1 means the int comes next. The reader must
        // consume the byte before the value.
        if (this.lastChapterNo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.lastChapterNo);
        }
        if (this.scrollY == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.scrollY);
        }
        if (this.lastGameNo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.lastGameNo);
        }
        if (this.rowId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.rowId);
        }
        dest.writeByte((byte) (isPuzzles == null ? 0 : isPuzzles ? 1 : 2));
        // Primitive booleans need no null case, so one byte of 1 or 0 holds them.
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        // Written between the deleted byte and useCount, which is where the constructor reads it
        // back.
        dest.writeLong(this.lastModified);
        dest.writeInt(this.useCount);
        if (this.childIndex == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.childIndex);
        }
        dest.writeByte((byte) (this.defaultSample ? 1 : 0));
        dest.writeByte((byte) (isGtm == null ? 0 : isGtm ? 1 : 2));
        dest.writeString(this.displayMode);
        if (this.audioPlaybackPosition == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.audioPlaybackPosition);
        }
    }

    /**
     * Must read in exactly the order writeToParcel wrote; a shifted read would load later fields
     * with the wrong bytes.
     */
    protected LocalBook(Parcel in) {
        this.title = in.readString();
        this.authors = in.readString();
        this.dateUploaded = in.readString();
        this.productId = in.readString();
        // Parcel.createByteArray and createStringArray return null when a null array was written,
        // so null image and chapters survive the round trip.
        this.image = in.createByteArray();
        this.chapters = in.createStringArray();
        this.bookFile = in.readString();
        byte tmpIsSample = in.readByte();
        // For example, a written byte of 2 is neither 0 nor 1, so isSample is read back as false.
        this.isSample = tmpIsSample == 0 ? null : tmpIsSample == 1;
        this.publisher = in.readString();
        if (in.readByte() == 0) {
            this.lastChapterNo = null;
        } else {
            this.lastChapterNo = in.readInt();
        }
        if (in.readByte() == 0) {
            this.scrollY = null;
        } else {
            this.scrollY = in.readInt();
        }
        if (in.readByte() == 0) {
            this.lastGameNo = null;
        } else {
            this.lastGameNo = in.readInt();
        }
        if (in.readByte() == 0) {
            this.rowId = null;
        } else {
            this.rowId = in.readLong();
        }
        byte tmpIsPuzzles = in.readByte();
        this.isPuzzles = tmpIsPuzzles == 0 ? null : tmpIsPuzzles == 1;
        this.deleted = in.readByte() != 0;
        this.lastModified = in.readLong();
        this.useCount = in.readInt();
        if (in.readByte() == 0) {
            this.childIndex = null;
        } else {
            this.childIndex = in.readInt();
        }
        this.defaultSample = in.readByte() != 0;
        byte tmpIsGtm = in.readByte();
        this.isGtm = tmpIsGtm == 0 ? null : tmpIsGtm == 1;
        this.displayMode = in.readString();
        if (in.readByte() == 0) {
            this.audioPlaybackPosition = null;
        } else {
            this.audioPlaybackPosition = in.readDouble();
        }
    }

    /**
     * Android uses this static CREATOR to rebuild instances through the protected Parcel
     * constructor and to size arrays.
     */
    public static final Creator<LocalBook> CREATOR = new Creator<LocalBook>() {
        @Override
        public LocalBook createFromParcel(Parcel source) {
            return new LocalBook(source);
        }

        @Override
        public LocalBook[] newArray(int size) {
            return new LocalBook[size];
        }
    };

    public Double getAudioPlaybackPosition() {
        return audioPlaybackPosition;
    }

    public String getAuthors() {
        return authors;
    }

    public String getBookFile() {
        return bookFile;
    }

    public String[] getChapters() {
        return chapters;
    }

    public Integer getChildIndex() {
        return childIndex;
    }

    public String getDateUploaded() {
        return dateUploaded;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public Boolean getGtm() {
        return isGtm;
    }

    public byte[] getImage() {
        return image;
    }

    public Integer getLastChapterNo() {
        return lastChapterNo;
    }

    public Integer getLastGameNo() {
        return lastGameNo;
    }

    public String getProductId() {
        return productId;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getUseCount() {
        return useCount;
    }

    public Long getRowId() {
        return rowId;
    }

    public Integer getScrollY() {
        return scrollY;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefaultSample() {
        return defaultSample;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Boolean getPuzzles() {
        return isPuzzles;
    }

    /**
     * Prints neither the image bytes, the chapters, deleted nor lastModified.
     */
    @Override
    public String toString() {
        return "LocalBook{" +
                "title='" + title + '\'' +
                ", authors='" + authors + '\'' +
                ", dateUploaded='" + dateUploaded + '\'' +
                ", productId='" + productId + '\'' +
                ", bookFile='" + bookFile + '\'' +
                ", isSample=" + isSample +
                ", publisher='" + publisher + '\'' +
                ", lastChapterNo=" + lastChapterNo +
                ", scrollY=" + scrollY +
                ", lastGameNo=" + lastGameNo +
                ", rowId=" + rowId +
                ", isSample=" + isSample +
                ", isPuzzles=" + isPuzzles +
                ", isGtm=" + isGtm +
                ", useCount=" + useCount +
                ", childIndex=" + childIndex +
                ", isDefaultSample=" + defaultSample +
                ", displayMode=" + displayMode +
                ", audioPlaybackPosition=" + audioPlaybackPosition +
                '}';
    }

    public Boolean isSample() {
        return isSample;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public void setBookFile(String bookFile) {
        this.bookFile = bookFile;
    }

    public void setChapters(String[] chapters) {
        this.chapters = chapters;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Every field other than productId and isSample keeps its default: null, 0 or false.
     */
    public LocalBook(String productId, Boolean isSample) {
        this.productId = productId;
        this.isSample = isSample;
    }

    public LocalBook(String title, String authors, String dateUploaded, String productId) {
        this.title = title;
        this.authors = authors;
        this.dateUploaded = dateUploaded;
        this.productId = productId;
    }

    /**
     * isPuzzles arrives as a primitive here, so this constructor never leaves that field null.
     */
    public LocalBook(String title, String authors, String dateUploaded,
                     String productId, byte[] image, String[] chapters, String bookFile,
                     Boolean isSample, String publisher, boolean isPuzzles) {
        this.title = title;
        this.authors = authors;
        this.dateUploaded = dateUploaded;
        this.productId = productId;
        this.image = image;
        this.chapters = chapters;
        this.bookFile = bookFile;
        this.isSample = isSample;
        this.publisher = publisher;

        this.isPuzzles = isPuzzles;
    }

    /**
     * Copies only title, author, upload date, product id and puzzle flag from the store book;
     * everything else keeps its default.
     */
    public LocalBook(StoreBook storeBookVO) {
        this.title = storeBookVO.title;
        this.authors = storeBookVO.author;
        this.dateUploaded = storeBookVO.dateUploaded;
        this.productId = storeBookVO.productId;
        this.isPuzzles = storeBookVO.hasPuzzles;
    }

    public LocalBook(Book2 BOOK) {
        populateFrom(BOOK);
    }
}
