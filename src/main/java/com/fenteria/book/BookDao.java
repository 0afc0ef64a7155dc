/*
 * Runs Room queries over table b. Product-id lookups compare LOWER(b_i) with the argument as
 * given, so callers must pass ids already in lower case: a stored "ABC1" matches "abc1" but never
 * "ABC1". Getters and deletes that filter on i_s keep rows with i_s = 1 apart from rows whose i_s
 * is 0 or NULL.
 */
package com.fenteria.book;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface BookDao {

	@Query("SELECT * FROM b WHERE _id = :id")
	Book2 getBookById(long id);

	@Query("SELECT * FROM b WHERE LOWER(b_i) = :productId")
	Book2 getBook(String productId);

	/**
	 * Unlike getBook, this query skips rows with i_s = 1.
	 */
	@Query("SELECT * FROM b WHERE LOWER(b_i) = :productId AND (i_s = 0 OR i_s IS NULL)")
	Book2 getBookByProductId(String productId);

	@Query("SELECT * FROM b")
	List<Book2> getAllBooks();

	/**
	 * dd != 1 gives NULL for rows whose dd is NULL, so those rows are dropped as well. SQLite
	 * sorts NULL lowest, so books never used (la_us NULL) come last, and ties are then ordered by
	 * title.
	 */
	@Query("SELECT * FROM b WHERE dd != 1 ORDER BY la_us DESC, t")
	LiveData<List<Book2>> observeRecentBooks();

	@Query("SELECT * FROM b WHERE dd != 1 ORDER BY t")
	LiveData<List<Book2>> observeAllBooks();

	@Insert
	void insertAll(List<Book2> books);

	@Insert
	void insertBook(Book2 book);

	@Query("DELETE FROM b WHERE LOWER(b_i) = :productId AND (i_s = 0 OR i_s IS NULL)")
	void deleteUserBooks(String productId);

	@Query("DELETE FROM b WHERE LOWER(b_i) = :productId AND i_s = 1")
	void deleteSampleBook(String productId);

	/**
	 * Removes matching rows whatever their i_s value.
	 */
	@Query("DELETE FROM b WHERE LOWER(b_i) = :productId")
	void deleteByProductId(String productId);

	@Update
	void updateBooks(List<Book2> books);

	@Update
	void updateBook(Book2 book);

	@Query("UPDATE b SET c = :lastReadChapter, s = :lastScroll, g_n = :lastGame, la_us = :lastUsed, us_ct = :useCount, ch_in = :childIndex, is_di = :isDirty, au_po = :audioPlaybackPosition WHERE _id= :rowId")
	void updateUserProgress(Integer lastReadChapter, Integer lastScroll, Integer lastGame, Long lastUsed, Long rowId, int useCount, Integer childIndex, boolean isDirty, Double audioPlaybackPosition);


	@Query("UPDATE b SET c = :lastReadChapter, la_us = :lastUsed, ch_in = :childIndex, f = :folder, us_ct = :readCount, is_di = :isDirty, di_mo = :displayMode, au_po = :audioPlaybackPosition  WHERE LOWER(b_i) = :bookId")
	void updateReadingState(Integer lastReadChapter, Long lastUsed, Integer childIndex, String folder, int readCount, boolean isDirty, String displayMode, Double audioPlaybackPosition, String bookId);


	/**
	 * Also clears the description column d.
	 */
	@Query("UPDATE b SET dd = :deleted, d = NULL WHERE _id= :rowId")
	void markDeleted(int deleted, long rowId);

	@Delete
	void deleteBook(Book2 book);

	@Delete
	void deleteBooks(Book2... books);

	@Query("SELECT * FROM b WHERE LOWER(b_i) IN (:productIds)")
	List<Book2> getBooksByProductIds(List<String> productIds);

	@Query("UPDATE b SET f = :folder , is_di = :isDirty WHERE _id IN (:ids)")
	void updateFolderForIds(String folder, List<Long> ids, boolean isDirty);

	/**
	 * Sets the flag to NULL rather than 0; getDirtyBooks matches only is_di = 1, so both values
	 * read as clean.
	 */
	@Query("UPDATE b SET is_di = NULL  WHERE is_di = 1")
	void clearDirtyFlags();

	@Query("SELECT * FROM b WHERE is_di = 1 AND (i_s = 0 OR i_s IS NULL)")
	List<Book2> getDirtyBooks();

	@Query("UPDATE b SET di_mo = :displayMode , is_di = :isDirty WHERE LOWER(b_i) = :bookId")
	void updateDisplayMode(String displayMode, boolean isDirty, String bookId);

	@Query("SELECT * FROM b WHERE LOWER(b_i) = :productId AND i_s = 1")
	Book2 getSampleBook(String productId);
}
