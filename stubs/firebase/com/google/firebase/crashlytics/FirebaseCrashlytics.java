/*
 * Stand-in for Firebase Crashlytics, which is not served here. It has only the members the app
 * calls and writes what it is given to the Android log while collection is enabled; nothing is
 * sent anywhere.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";

    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled = true;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "user " + userId, throwable);
        }
    }

    public synchronized void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }
}
