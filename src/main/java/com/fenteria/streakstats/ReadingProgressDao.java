/*
 * Room access to the rp table: insert one row, delete rows whose _id is in a list, read up to
 * limit rows.
 */
package com.fenteria.streakstats;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReadingProgressDao {

  @Insert
  void insert(ReadingProgressEntity readingProgressEntity);

  @Query("DELETE FROM rp WHERE _id IN (:ids)")
  void deleteByIds(List<Integer> ids);

  @Query("SELECT * FROM rp LIMIT :limit")
  List<ReadingProgressEntity> getRecent(int limit);
}
