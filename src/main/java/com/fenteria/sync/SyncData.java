/*
 * Parcelable base carrying two sync flags, deleted and shouldSync; the syncers cast the SyncData
 * lists they read to BookmarkVO or Markup.
 */
package com.fenteria.sync;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncData implements Parcelable {


  public boolean deleted;
  public boolean shouldSync;

  public SyncData() {
  }

  /**
   * Rebuilds a plain SyncData through the Parcel constructor.
   */
  public static final Creator<SyncData> CREATOR = new Creator<SyncData>() {
    @Override
    public SyncData createFromParcel(Parcel in) {
      return new SyncData(in);
    }

    @Override
    public SyncData[] newArray(int size) {
      return new SyncData[size];
    }
  };

  public boolean getDeleted() {
    return deleted;
  }

  public boolean getShouldSync() {
    return shouldSync;
  }

  /**
   * True while the row still waits for its upload, so the server has no copy to delete.
   */
  public boolean isLocalOnly() {
    return shouldSync;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public void setShouldSync(boolean shouldSync) {
    this.shouldSync = shouldSync;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written shouldSync then deleted; the Parcel constructor reads in the same order, and
    // swapping either side mixes up the flags.
    dest.writeByte((byte) (shouldSync ? 1 : 0));
    dest.writeByte((byte) (deleted ? 1 : 0));
  }

  protected SyncData(Parcel in) {
    shouldSync = in.readByte() != 0;
    deleted = in.readByte() != 0;
  }


}
