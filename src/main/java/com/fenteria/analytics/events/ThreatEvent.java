/*
 * Sends a ShowThreat event with only the common book keys.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;

public class ThreatEvent extends BookEvent implements AnalyticsEvents.ThreatEvents {

    public ThreatEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    public void log(Context context) {
        track(context, "ShowThreat", buildParams().getParams());
    }
}
