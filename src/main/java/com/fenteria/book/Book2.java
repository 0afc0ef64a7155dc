/*
 * Room row type for table b, holding one book's catalogue text, cover and chapter blobs, reading
 * progress and status flags. BookDao reads and writes these rows, and it changes most progress
 * fields through targeted UPDATE queries rather than through whole-object updates.
 */
package com.fenteria.book;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.fenteria.StoreBook;

@Entity(tableName = "b")
public class Book2 {

	/**
	 * Serves both as the SQL column default for f and as the field initializer, so rows inserted
	 * by SQL without f and objects built in Java both start in "Main".
	 */
	static final  String DEFAULT_FOLDER = "Main";


	@ColumnInfo(name = "t")
	public String title;

	@ColumnInfo(name = "a")
	public String author;

	@ColumnInfo(name = "d_u")
	public String downloadUrl;

	@ColumnInfo(name = "i")
	public byte[] cover;

	@ColumnInfo(name = "d")
	public String description;

	@ColumnInfo(name = "chs")
	public byte[] chapters;

	/**
	 * Table b declares this as an INTEGER PRIMARY KEY, so inserting with rowId null lets SQLite
	 * assign the id.
	 */
	@PrimaryKey
	@ColumnInfo(name = "_id")
	public Integer rowId;

	@ColumnInfo(name = "c", defaultValue = "0")
	public Integer lastReadChapter = 0;

	@ColumnInfo(name = "s", defaultValue = "0")
	public Integer lastScroll = 0;

	@ColumnInfo(name = "g_n", defaultValue = "0")
	public Integer lastGame = 0;

	/**
	 * BookDao treats 1 as a sample row (getSampleBook) and 0 or NULL as a user row
	 * (getBookByProductId).
	 */
	@ColumnInfo(name = "i_s", defaultValue = "0")  // 0, 1,
	public Integer isLocal = 0;

	@ColumnInfo(name = "p")
	public String publisher;

	@ColumnInfo(name = "b_i")
	public String productId;

	@ColumnInfo(name = "f", defaultValue = DEFAULT_FOLDER)
	public String folder = DEFAULT_FOLDER;

	@ColumnInfo(name = "dd", defaultValue = "0")
	public Integer deleted = 0;

	@ColumnInfo(name = "pz", defaultValue = "0")
	public Integer premium = 0;

	@ColumnInfo(name = "desa", defaultValue = "0")
	public Integer disabled = 0;

	@ColumnInfo(name = "la_us")
	public Long  lastUsed;

	@ColumnInfo(name = "us_ct", defaultValue = "0")
	public Integer useCount = 0;

	@ColumnInfo(name = "ch_in")
	public Integer childIndex;

	@ColumnInfo(name = "is_di")
	public Boolean isDirty;

	@ColumnInfo(name = "gtm")
	public Integer gameTime;

	@ColumnInfo(name = "di_mo")
	public String displayMode;

	@ColumnInfo(name = "au_po")
	public Double audioPlaybackPosition;


	public Book2(){    }

	public int getRowId(){
		return rowId;
	}

	@Override
	public String toString() {
		return "Book{" +
				"_id=" + rowId +
				", productId='" + productId + '\'' +
				", title='" + title + '\'' +
				", author='" + author + '\'' +
				", publisher='" + publisher + '\'' +
				", folder='" + folder + '\'' +
				'}';
	}


	/**
	 * premium becomes 1 when hasPuzzles is true and 0 otherwise; every field not set here keeps
	 * its initializer, for example folder "Main" and lastReadChapter 0.
	 */
	public Book2(StoreBook storeBookVO) {
		title = storeBookVO.title;
		author = storeBookVO.author;
		downloadUrl = storeBookVO.dateUploaded;
		productId = storeBookVO.productId;
		premium = storeBookVO.hasPuzzles? 1: 0;
	}
}
