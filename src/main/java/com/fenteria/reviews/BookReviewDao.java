package com.fenteria.reviews;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.f1_2;
import androidx.room.k3;
import androidx.room.p0_2;

import java.util.List;

@Dao
public interface BookReviewDao {
    @f1_2(onConflict = 1)
    void insertAll(BookReview... bookReviews);

    @f1_2(onConflict = 1)
    void insert(BookReview bookReview);

    @p0_2
    void update(BookReview bookReview);

    @p0_2
    void updateAll(List<BookReview> bookReviews);

    @k3
    void delete(BookReview bookReview);

    /**
     * bi is the primary key, so this returns at most one row, or null if there is none.
     */
    @Query("SELECT * FROM rw WHERE bi = :bookId ")
    BookReview findByBookId(String bookId);

    /**
     * ig = 0 excludes reviews flagged through the ignore column.
     */
    @Query("SELECT * FROM rw WHERE sc = 1 AND ig = 0")
    List<BookReview> getSyncedNotIgnored();

    /**
     * Returns rows that markAsDirty has flagged.
     */
    @Query("SELECT * FROM rw WHERE dd = 1")
    List<BookReview> getDirty();

    @Query("SELECT * FROM rw")
    List<BookReview> getAll();

    /**
     * Does nothing if no row exists for bookId.
     */
    @Query("UPDATE rw SET dd = 1 WHERE bi= :bookId")
    void markAsDirty(String bookId);
}
