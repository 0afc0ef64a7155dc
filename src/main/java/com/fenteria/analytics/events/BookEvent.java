/*
 * Base for events tied to a book chapter: it holds the book and chapter identifiers and turns them
 * into the five common keys id, name, chapter_no, is_sample and chapter_file. Subclasses call
 * buildParams, add their own keys to the returned map and send it through the inherited track.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public abstract class BookEvent extends EventSender implements AnalyticsEvents.CommonParams {
    /**
     * These fields are public and mutable, so callers may change them between sends; each
     * buildParams call reads the current values.
     */
    public String productId;
    public String title;
    public String lastChapterNo;
    public String chapterFile;
    protected boolean sample;

    public BookEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        this.productId = bookId;
        this.title = bookName;
        this.lastChapterNo = chNo;
        this.chapterFile = chapterFile;
        this.sample = isSample;
    }

    protected EventParams buildParams() {
        return EventParams.create().put("id", productId)
                .put("name", title)
                .put("chapter_no", lastChapterNo)
                .put("is_sample", sample)
                .put("chapter_file", chapterFile);
    }

    /**
     * Sends an event with only the common keys under whatever name the caller passes.
     */
    public void trackEvent(Context context, String event) {
        track(context, event, buildParams().getParams());
    }
}
