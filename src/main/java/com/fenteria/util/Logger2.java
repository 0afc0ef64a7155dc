/*
 * Writes a message at error level to the Android log under the given tag.
 */
package com.fenteria.util;

import android.util.Log;

public class Logger2 {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
