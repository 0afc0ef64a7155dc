/*
 * Sends analytics for a guess-the-move session in a book chapter: a start event, a completion
 * event with score and time, and an abort event, each built on the common book keys.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class GuessMoveEvent extends BookEvent implements AnalyticsEvents.GuessMoveEvents {

    public GuessMoveEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    /**
     * The event name sent by this method is GuessMoveAbort.
     */
    public void sendFinish(Context context) {
        sendEvent(context, "GuessMoveAbort");
    }

    /**
     * Counts and time are longs; for 7 correct out of 10 attempts in 95 seconds, the map gets
     * correct=7, attempts=10, duration_sec=95.
     */
    public void sendResult(Context context, long correct, long attempts, long timeInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("correct", correct)
                .put("attempts", attempts)
                .put("duration_sec", timeInSeconds);
        track(context, "GuessMoveComplete", eventParams.getParams());

    }

    /**
     * Sends GuessMoveOn with the user color code and the move number exactly as given.
     */
    public void sendStart(Context context, int userColor, int currentMoveNum) {
        EventParams eventParams = buildParams();
        eventParams.put("user_color", userColor)
                .put("move_num", currentMoveNum);
        track(context, "GuessMoveOn", eventParams.getParams());
    }

    private void sendEvent(Context context, String eventName) {
        track(context, eventName, buildParams().getParams());
    }
}
