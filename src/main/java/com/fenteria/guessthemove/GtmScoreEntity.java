/*
 * Room entity stored in table gtsc, with one row per bookId, which is the non-null primary key in
 * column bi. The counts and times are boxed Longs so that a missing value is stored as NULL.
 */
package com.fenteria.guessthemove;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "gtsc")
public class GtmScoreEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "bi")
    public String bookId;
    @ColumnInfo(name = "cr")
    public Long correct;
    @ColumnInfo(name = "at")
    public Long attempts;
    @ColumnInfo(name = "du")
    public Long duration;
    @ColumnInfo(name = "cro")
    public Long createdOn;
    @ColumnInfo(name = "lu")
    public Long lastUpdate;
    /**
     * Defaults to 1 both in Java and in the column definition, and the DAO's getAllScores returns
     * only rows where sc is 1.
     */
    @ColumnInfo(name = "sc", defaultValue = "1")
    public int status = 1;

    @Override
    public String toString() {
        return "GTMScoreEntity{" +
                "bookId='" + bookId + '\'' +
                ", correct=" + correct +
                ", attempts=" + attempts +
                ", duration=" + duration +
                ", createdOn=" + createdOn +
                ", lastUpdate=" + lastUpdate +
                '}';
    }
}
