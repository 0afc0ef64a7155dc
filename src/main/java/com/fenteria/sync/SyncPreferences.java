/*
 * Base class giving syncers long-valued reads and writes on the app's default SharedPreferences,
 * keyed by each syncer's own key.
 */
package com.fenteria.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenteria.util.PrefsUtils;

public class SyncPreferences {

  private static final String TAG = "b";

  protected long getPreferenceLong(Context context, String key) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing key reads as 0, which syncers compare against the server's change time.
    return sharedPreferences.getLong(key, 0);
  }

  protected void putPreferenceLong(Context context, String key, long modTime) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putLong(key, modTime);
    PrefsUtils.apply(editor);
  }

}
