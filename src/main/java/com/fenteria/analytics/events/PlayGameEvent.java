/*
 * Tracks a game played from a book position, with start, game over and exit events each built on
 * the common book keys.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class PlayGameEvent extends BookEvent implements AnalyticsEvents.PlayEvents {

    public PlayGameEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    /**
     * Exit and game over both send duration_sec from activeTime, so only the event name tells them
     * apart.
     */
    public void trackGameExited(Context context, long activeTime) {
        EventParams eventParams = buildParams();
        eventParams.put("duration_sec", activeTime);
        track(context, "PlayGameExited", eventParams.getParams());
    }

    public void trackGameOver(Context context, long activeTime) {
        EventParams eventParams = buildParams();
        eventParams.put("duration_sec", activeTime);
        track(context, "PlayGameOver", eventParams.getParams());
    }

    /**
     * The start event is sent under the name PlayPosition and carries user_color.
     */
    public void trackGameStarted(Context context, int turnColor) {
        EventParams eventParams = buildParams();
        eventParams.put("user_color", turnColor);
        track(context, "PlayPosition", eventParams.getParams());
    }
}
