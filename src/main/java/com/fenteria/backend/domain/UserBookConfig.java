/*
 * Holds a user's reading state for one book: chapter, folder, child index, last read date, read
 * count, display mode, audio position and per-chapter puzzle status. Besides the plain accessors,
 * updateBookFields copies part of this state into a Book2. chapter, childIndex and
 * audioPlaybackPosition are boxed and may be null, while lastReadDate, readCount and spaceRepDue
 * default to 0 or false.
 */
package com.fenteria.backend.domain;

import com.fenteria.book.Book2;

import java.util.List;

public class UserBookConfig {
    private String bookId;
    private Integer chapter;
    private String folder;
    private Integer childIndex;
    private long lastReadDate;
    private int readCount;
    private boolean spaceRepDue;
    private String displayMode;
    private Double audioPlaybackPosition;
    /**
     * Starts null and is left out of toString.
     */
    private List<UserPuzzleChapterStatus> puzzleStatus;

    public Double getAudioPlaybackPosition() {
        return audioPlaybackPosition;
    }

    public String getBookId() {
        return bookId;
    }

    public Integer getChapter() {
        return chapter;
    }

    public Integer getChildIndex() {
        return childIndex;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public String getFolder() {
        return folder;
    }

    public long getLastReadDate() {
        return lastReadDate;
    }

    public List<UserPuzzleChapterStatus> getPuzzleStatus() {
        return puzzleStatus;
    }

    public int getReadCount() {
        return readCount;
    }

    public boolean isSpaceRepDue() {
        return spaceRepDue;
    }

    public void setAudioPlaybackPosition(Double audioPlaybackPosition) {
        this.audioPlaybackPosition = audioPlaybackPosition;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapter(Integer chapter) {
        this.chapter = chapter;
    }

    public void setChildIndex(Integer childIndex) {
        this.childIndex = childIndex;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setLastReadDate(long lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public void setPuzzleStatus(List<UserPuzzleChapterStatus> puzzleStatus) {
        this.puzzleStatus = puzzleStatus;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setSpaceRepDue(boolean spaceRepDue) {
        this.spaceRepDue = spaceRepDue;
    }

    @Override
    public String toString() {
        return "UserBookConfig{" +
                "bookId='" + bookId + '\'' +
                ", chapter='" + chapter + '\'' +
                ", folder='" + folder + '\'' +
                ", childIndex=" + childIndex +
                ", lastReadDate=" + lastReadDate +
                ", readCount=" + readCount +
                ", spaceRepDue=" + spaceRepDue +
                ", displayMode=" + displayMode +
                ", audioPlaybackPosition=" + audioPlaybackPosition +
                '}';
    }

    /**
     * Overwrites five fields of the given book with this config's values; displayMode, the audio
     * position, spaceRepDue and puzzleStatus are not copied. chapter must be non-null, because
     * intValue() on a null Integer throws NullPointerException before any field is written.
     */
    public void updateBookFields(final Book2 book) {
        book.lastReadChapter = chapter.intValue();
        book.childIndex = childIndex;
        book.folder = folder;
        book.lastUsed = lastReadDate;
        book.useCount = readCount;
    }
}
