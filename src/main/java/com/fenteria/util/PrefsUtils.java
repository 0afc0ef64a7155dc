package com.fenteria.util;

import android.content.SharedPreferences;

public class PrefsUtils {

    /** Writes the edits in the background. */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
