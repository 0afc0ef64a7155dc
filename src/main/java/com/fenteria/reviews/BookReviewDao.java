/*
 * Room queries and writes for the "rw" review table. Callers use them to save reviews and to find
 * reviews that still need syncing.
 */
package com.fenteria.reviews;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface BookReviewDao {
    /**
     * Strategy 1 is REPLACE, so inserting a review for a book that already has one overwrites that
     * row.
     */
    @Insert(onConflict = 1)
    void insertAll(BookReview... bookReviews);

    @Insert(onConflict = 1)
    void insert(BookReview bookReview);

    @Update
    void update(BookReview bookReview);

    @Update
    void updateAll(List<BookReview> bookReviews);

    @Delete
    void delete(BookReview bookReview);

    @Query("SELECT * FROM rw WHERE bi = :bookId ")
    BookReview findByBookId(String bookId);

    /**
     * Reviews flagged as unsynced (sc = 1) whose ignore flag is still 0.
     */
    @Query("SELECT * FROM rw WHERE sc = 1 AND ig = 0")
    List<BookReview> getUnsyncedNotIgnored();

    @Query("SELECT * FROM rw WHERE dd = 1")
    List<BookReview> getDirty();

    @Query("SELECT * FROM rw")
    List<BookReview> getAll();

    /**
     * Flags the review for one book so that getDirty returns it; it changes nothing if no row
     * matches.
     */
    @Query("UPDATE rw SET dd = 1 WHERE bi= :bookId")
    void markAsDirty(String bookId);
}
