/*
 * Catalogue entry for a book, filled from JSON by Gson through its SerializedName keys or built
 * with a constructor; BookDownloadTask reads its title, paths, product id, thumbnail URL and
 * metadata to download and store the book.
 */
package com.fenteria;

import com.fenteria.backend.domain.BookCategory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class StoreBook {
    @SerializedName("title")
    public String title;
    @SerializedName("icon")
    public String thumbnailUrl;
    /**
     * Full and sample download locations, used only when no cloud URL is available.
     */
    @SerializedName("path")
    public String path;
    @SerializedName("freePath")
    public String freePath;
    @SerializedName("bookDetailsURL")
    public String detailsUrl;
    /**
     * Serves as the key for the active-download check, lookups and rows, compared or lowercased
     * case-insensitively.
     */
    @SerializedName("id")
    public String productId;
    @SerializedName("categories")
    public Set<BookCategory> categories = new HashSet<>();
    /**
     * Fields without an annotation are matched by Gson on their own names; hidden is a Boolean, so
     * it stays null when absent.
     */
    public boolean downloaded;
    public boolean owned;
    public String description;
    @SerializedName("author")
    public String author;
    @SerializedName("publisher")
    public String publisher;
    @SerializedName("dateUploaded")
    public String dateUploaded;
    @SerializedName("rev")
    public String reviewers;
    @SerializedName("rating")
    public double rating;
    @SerializedName("reviews")
    public long reviewCount;
    public boolean hasPuzzles;
    public boolean featured;
    public Boolean hidden;

    /**
     * The class has no no-argument constructor, so Gson skips field initializers and categories
     * can be null when the key is absent or null; the check replaces it with an empty set.
     */
    public static StoreBook fromJson(JSONObject book) {
        Gson gson = new Gson();
        StoreBook storeBook = gson.fromJson(book.toString(), StoreBook.class);
        if (storeBook.categories == null) {
            storeBook.categories = new HashSet<>();
        }
        return storeBook;
    }

    @Override
    public String toString() {
        return "StoreBookVO{" +
                "mTitle='" + title + '\'' +
                ", mThumbnailUrl='" + thumbnailUrl + '\'' +
                ", mAuthors='" + author + '\'' +
                ", mPath='" + path + '\'' +
                ", mProductId='" + productId + '\'' +
                ", puzzles='" + hasPuzzles + '\'' +
                ", mDateUploaded='" + dateUploaded + '\'' +
                ", totalReviews='" + reviewCount + '\'' +
                '}';
    }

    /**
     * Leaves all other fields at defaults, including categories as an empty set.
     */
    public StoreBook(String mTitle, String mThumbnailUrl) {
        this.title = mTitle;
        this.thumbnailUrl = mThumbnailUrl;
    }

    /**
     * ratingSum is stored in rating unchanged and totalReviews in reviewCount.
     */
    public StoreBook(String mTitle, String mThumbnailUrl, String mWebDetailsUrl,
                     String mPublisher, String mAuthors, String mPath, String mFreePath,
                     String mProductId, String mDateUploaded, String mReviewers,
                     double ratingSum, long totalReviews) {
        this.title = mTitle;
        this.thumbnailUrl = mThumbnailUrl;
        this.detailsUrl = mWebDetailsUrl;
        this.publisher = mPublisher;
        this.author = mAuthors;
        this.path = mPath;
        this.freePath = mFreePath;
        this.productId = mProductId;
        this.dateUploaded = mDateUploaded;
        this.reviewers = mReviewers;
        this.rating = ratingSum;
        this.reviewCount = totalReviews;
    }
}
