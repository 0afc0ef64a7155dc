/*
 * Room entity for table rp, whose short column names _id, bi, c, st and et hold the id, book,
 * chapter and two time values.
 */
package com.fenteria.streakstats;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "rp")
public class ReadingProgressEntity {

  /**
   * Boxed Integer so an unset key stays null and is written as SQL NULL.
   */
  @PrimaryKey
  @ColumnInfo(name = "_id")
  public Integer rowId;

  @ColumnInfo(name = "bi")
  public String bookId;

  @ColumnInfo(name = "c")
  public int chapterNo;

  @ColumnInfo(name = "st")
  public long startTime;

  @ColumnInfo(name = "et")
  public long endTime;

  @Override
  public String toString() {
    return "ReadingProgressEntity{" +
        ", bookId='" + bookId + '\'' +
        ", chapterNo=" + chapterNo +
        ", startTime=" + startTime +
        ", endTime=" + endTime +
        '}';
  }
}
