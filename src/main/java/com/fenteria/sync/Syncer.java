package com.fenteria.sync;

import android.content.Context;

/**
 * The shown implementations catch exceptions and return false, and SyncWorker stops its tag loop
 * at the first false.
 */
public interface Syncer {

  /**
   * Syncs local records with the backend.
   *
   * @param context App context.
   * @return true if successful.
   */
  boolean sync(Context context);
}
