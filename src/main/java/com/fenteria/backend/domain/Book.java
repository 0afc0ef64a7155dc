/*
 * A getter-only holder with no setters and no constructor logic, so its values come entirely from
 * JSON deserialization; Gson matches fields by name except where SerializedName renames one.
 */
package com.fenteria.backend.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * A catalogue entry (the store's book list) and the book-details answer, which adds the zip url
 * and its password. The catalogue keys are the ones StoreBook reads.
 */
public class Book {
    private String title;
    private String icon;
    private String bookDetailsURL;
    private String publisher;
    private String author;
    private String path;
    private String freePath;
    /**
     * The JSON key is id; renaming this field is harmless, but if the annotation changed, this
     * field would stay null in the catalogue and the details answer.
     */
    @SerializedName("id")
    private String iapBookId;
    private String dateUploaded;
    private String rev;
    /**
     * rating and reviews are primitives, so a book whose JSON lacks them reads 0, just as the
     * boolean flags below read false.
     */
    private double rating;
    private long reviews;
    private boolean puzzle;
    private boolean sample;
    private boolean bestSeller;
    private Set<BookCategory> categories;
    /**
     * audioEnabled is a Boolean, unlike the primitive flags, so null marks a book for which the
     * server gave no audio setting.
     */
    private Boolean audioEnabled;
    private BookStatus status;
    private String url;
    private String password;

    /**
     * Gson leaves status null for a value that matches neither constant.
     */
    public enum BookStatus {
        NORMAL,
        WEBSPECIAL
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getBookDetailsURL() {
        return bookDetailsURL;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAuthor() {
        return author;
    }

    public String getPath() {
        return path;
    }

    public String getFreePath() {
        return freePath;
    }

    public String getIapBookId() {
        return iapBookId;
    }

    public String getDateUploaded() {
        return dateUploaded;
    }

    public String getRev() {
        return rev;
    }

    public double getRating() {
        return rating;
    }

    public long getReviews() {
        return reviews;
    }

    public boolean isPuzzle() {
        return puzzle;
    }

    public boolean isSample() {
        return sample;
    }

    public boolean isBestSeller() {
        return bestSeller;
    }

    public Set<BookCategory> getCategories() {
        return categories;
    }

    public Boolean getAudioEnabled() {
        return audioEnabled;
    }

    public BookStatus getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // Leaves out the password, so a logged Book does not show it.
        return "Book{id='" + iapBookId + "', title='" + title + "', url='" + url + "'}";
    }
}
