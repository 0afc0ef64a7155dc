/*
 * Sends analytics about the review dialog and reviews for one book; every event carries the book
 * id and hint index and nothing else.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class ReviewEvent extends EventSender implements AnalyticsEvents.ReviewEvents {
    private final String id;
    private final int hintIndex;

    /**
     * The constructor is private; instances come only from forBook.
     */
    private ReviewEvent(String bookId, int hintIndex) {
        this.id = bookId;
        this.hintIndex = hintIndex;
    }

    /**
     * This private buildParams is separate from BookEvent's, because this class extends
     * EventSender directly; it yields only id and hint_index.
     */
    private EventParams buildParams() {
        return EventParams.create().put("id", id).put("hint_index", hintIndex);
    }

    /**
     * Static factory; the object holds no other state, so one instance can log shown, ignored,
     * posted and deleted in turn.
     */
    public static ReviewEvent forBook(String bookId, int hintIndex) {
        return new ReviewEvent(bookId, hintIndex);
    }

    public void logPosted(Context context) {
        sendEvent(context, "ReviewAdded");
    }

    public void logDeleted(Context context) {
        sendEvent(context, "ReviewDeleted");
    }

    /**
     * The dialog events use the ReviewDlg prefix, while posted and deleted use ReviewAdded and
     * ReviewDeleted.
     */
    public void logIgnored(Context context) {
        sendEvent(context, "ReviewDlgIgnored");
    }

    public void logShown(Context context) {
        sendEvent(context, "ReviewDlgShown");
    }

    private void sendEvent(Context context, String event) {
        track(context, event, buildParams().getParams());
    }
}
