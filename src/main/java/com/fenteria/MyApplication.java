/*
 * Fills two static fields when the process starts, so other code can read the application context
 * and this device's id as a string.
 */
package com.fenteria;

import android.app.Application;
import android.content.Context;

import com.fenteria.util.DeviceIdUtils;

public class MyApplication extends Application {
    public static String deviceId;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        deviceId = DeviceIdUtils.getDeviceId(this).toString();
    }
}
