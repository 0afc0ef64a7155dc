/*
 * Sends a Newsletter event whose only key is the name of its source.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class NewsletterEvent extends EventSender implements AnalyticsEvents.NewsletterEvents {

    private final NewsletterSource source;

    public NewsletterEvent(NewsletterSource source) {
        this.source = source;
    }

    public void log(Context context) {
        // source must be non-null because name() is called; no book keys are added.
        EventParams eventParams = EventParams.create().put("source", source.name());
        track(context, "Newsletter", eventParams.getParams());
    }
}
