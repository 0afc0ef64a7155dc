package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.Analytics;

import java.util.HashMap;

/**
 * Base for every event class here; each event reaches Analytics.logEvent through track.
 */
public class EventSender {
    public void track(Context context, String event, HashMap<String, Object> params) {
        Analytics.logEvent(context, event, params);
    }
}
