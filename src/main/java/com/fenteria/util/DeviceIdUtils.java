package com.fenteria.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The install's device id: a random UUID made on first use and kept in the app's preferences. */
public class DeviceIdUtils {
    private static final String PREFS = "device";
    private static final String KEY_ID = "device_id";

    public static synchronized UUID getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return UUID.fromString(id);
    }
}
