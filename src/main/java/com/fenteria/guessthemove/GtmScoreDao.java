/*
 * Room DAO for the gtsc score table, keyed by bookId in column bi. Inserting an existing key
 * replaces that row, and getAllScores returns only rows whose sc column equals 1.
 */
package com.fenteria.guessthemove;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface GtmScoreDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GtmScoreEntity gtmScoreEntity);

    @Query("SELECT * FROM gtsc WHERE bi = :bookId ")
    GtmScoreEntity findByBookId(String bookId);

    @Update
    void update(GtmScoreEntity gtmScoreEntity);

    @Query("SELECT * FROM gtsc WHERE sc = 1")
    List<GtmScoreEntity> getAllScores();
}
