/*
 * Reports that a book was downloaded, reading product id, title and publisher straight from a
 * Book2 rather than from the BookEvent base, so no chapter keys are sent.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

import com.fenteria.book.Book2;

public class BookDownloadedEvent extends EventSender
        implements AnalyticsEvents.BookDownloadEvents,
        AnalyticsEvents.CommonParams {

    private Book2 book;
    private boolean sample;
    private AnalyticsEvents.BookDownloadEvents.DownloadSource source;

    public BookDownloadedEvent(Book2 book, boolean sample, AnalyticsEvents.BookDownloadEvents.DownloadSource source) {
        this.book = book;
        this.sample = sample;
        this.source = source;
    }

    /**
     * book and source must be non-null here: the book's fields are read and source.name() is
     * called. They are read at send time, so changes made to book after construction show up in
     * the event.
     */
    public void send(Context context) {
        EventParams eventParams = EventParams.create()
                .put("id", book.productId)
                .put("name", book.title)
                .put("publisher", book.publisher)
                .put("is_sample", sample)
                .put("download_source", this.source.name());
        track(context, "BookDownloaded", eventParams.getParams());
    }
}
