/*
 * Sends NotifOpened with the notification's id and type, both fixed at construction.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class NotificationOpenedEvent extends EventSender implements AnalyticsEvents.NotificationEvents {
    public final String id;
    public final String type;

    public NotificationOpenedEvent(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public void trackNotificationOpened(Context context) {
        // Unlike the book events, the id key here holds the notification id, not a product id.
        EventParams eventParams = EventParams.create()
                .put("id", id).put("type", type);
        track(context, "NotifOpened", eventParams.getParams());
    }
}
