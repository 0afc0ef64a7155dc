package com.fenteria.sync;

import androidx.room.ColumnInfo;

public class SyncStatusEntity {

  // If a row should be synced with the server
  @ColumnInfo(name = "sc")
  public Boolean shouldSync;

  /**
   * Defaults to false in Java and 0 in the column, so rows never flagged read as not deleted.
   */
  @ColumnInfo(defaultValue = "0", name = "dd")
  public Boolean dirtyDeleted = false;

}
