/*
 * Sends a Translate event with the common book keys plus the length of the translated text.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class TranslateEvent extends BookEvent implements AnalyticsEvents.TranslateEvents {
    /**
     * The parameter names differ from the other subclasses, but the values go to the same
     * BookEvent fields in the same order.
     */
    public TranslateEvent(String productId, String productName, String lastOpenedChNo, String chapterFile, boolean isSample) {
        super(productId, productName, lastOpenedChNo, chapterFile, isSample);
    }

    /**
     * textLength is sent as given; text of 120 characters goes in as text_length=120.
     */
    public void log(Context context, int textLength) {
        EventParams eventParams = buildParams();
        eventParams.put("text_length", textLength);
        track(context, "Translate", eventParams.getParams());
    }
}
