package com.fenteria.notifs;

import android.content.Context;

import com.fenteria.util.DeviceIdUtils;

/**
 * Holds the push messaging token that the server sends notifications to. The messaging service is
 * not part of this build, so the token is a plain stand-in value, one per install.
 */
public class PushTokenManager {
    private static final PushTokenManager INSTANCE = new PushTokenManager();

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken(Context context) {
        return "push-" + DeviceIdUtils.getDeviceId(context);
    }
}
