/*
 * Sends a BookDoubleTap event carrying the common book keys plus the action chosen for the double
 * tap.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class BookDoubleTapEvent extends BookEvent implements AnalyticsEvents.BookClosedEvents {
    private final AnalyticsEvents.BookTapEvents.TapAction tapAction;

    public BookDoubleTapEvent(String bookId, String bookName, String chNo, String chapterFile,
                              boolean isSample, AnalyticsEvents.BookTapEvents.TapAction tapAction) {
        super(bookId, bookName, chNo, chapterFile, isSample);
        this.tapAction = tapAction;
    }

    public void log(Context context) {
        EventParams eventParams = buildParams();
        // tapAction must not be null, since name() is called on it; the enum constant's name is
        // sent as a string.
        eventParams.put("tap_action", tapAction.name());
        track(context, "BookDoubleTap", eventParams.getParams());
    }
}
