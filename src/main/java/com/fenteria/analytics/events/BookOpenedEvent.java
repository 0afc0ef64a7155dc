/*
 * Sends BookOpened with the common book keys plus where the book was opened from and the internet
 * state captured at construction.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;

public class BookOpenedEvent extends BookEvent implements AnalyticsEvents.BookOpenedEvents {
    private final OpenSource openedFrom;
    private final boolean hasInternet;

    public BookOpenedEvent(String bookId, String bookName, String chNo, String chapterFile,
                           boolean isSample, OpenSource openedFrom, boolean hasInternet) {
        super(bookId, bookName, chNo, chapterFile, isSample);
        this.openedFrom = openedFrom;
        this.hasInternet = hasInternet;
    }

    public void log(Context context) {
        // openedFrom must be non-null because its name() is sent; hasInternet is not checked again
        // here.
        track(context, "BookOpened", buildParams().put("opened_from", openedFrom.name()).put("has_internet", hasInternet).getParams());
    }
}
