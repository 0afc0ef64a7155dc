/*
 * Reports a pull-to-refresh sync with the login state, download delta and upload count.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class PullRefreshEvent extends EventSender implements AnalyticsEvents.SyncEvents {
    /**
     * These public fields can be set after the no-argument constructor, which leaves them false
     * and 0; send reads whatever values they hold then.
     */
    public boolean loggedIn;
    public int downloadDelta;
    public int uploadCount;

    public PullRefreshEvent() {
    }

    public PullRefreshEvent(boolean isLoggedIn, int downloadDelta, int uploadCount) {
        this.loggedIn = isLoggedIn;
        this.downloadDelta = downloadDelta;
        this.uploadCount = uploadCount;
    }

    public void send(Context context) {
        // The key loggedin has no underscore, unlike download_delta and upload_count.
        EventParams eventParams = EventParams.create()
                .put("loggedin", loggedIn)
                .put("download_delta", downloadDelta)
                .put("upload_count", uploadCount);
        track(context, "PullRefresh", eventParams.getParams());
    }

    @Override
    public String toString() {
        // Lists the fields in the same order send puts them, with loggedIn labelled isLoggedIn.
        return "PullRefreshEvent{" +
                "isLoggedIn=" + loggedIn +
                ", downloadDelta=" + downloadDelta +
                ", uploadCount=" + uploadCount +
                '}';
    }
}
