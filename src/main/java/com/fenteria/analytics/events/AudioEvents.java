/*
 * Records audio playback actions for one book chapter as analytics events. Each method starts from
 * the common book keys that BookEvent.buildParams fills, adds at most one value of its own, and
 * hands the map to track, which passes it to Analytics.logEvent. No state is kept between calls,
 * so the methods may be called in any order and as often as playback reports changes.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class AudioEvents extends BookEvent implements AnalyticsEvents.AudioEvents {
    public AudioEvents(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    /**
     * position_sec is the playback position passed in; pause, resume, close and seek all build
     * their map this way and differ only in event name.
     */
    public void logPaused(Context context, long positionInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioPaused", eventParams.getParams());
    }

    public void logResumed(Context context, long positionInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioResumed", eventParams.getParams());
    }

    /**
     * The event name sent here is AudioStopped.
     */
    public void logClosed(Context context, long positionInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioStopped", eventParams.getParams());
    }

    public void logSeek(Context context, long positionInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioSeek", eventParams.getParams());
    }

    /**
     * Carries only the common book keys, with no position.
     */
    public void logCompleted(Context context) {
        track(context, "AudioCompleted", buildParams().getParams());
    }

    /**
     * Only this event reports duration_sec; the other playback events report position_sec instead.
     */
    public void logStarted(Context context, long durationInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("duration_sec", durationInSeconds);
        track(context, "AudioStarted", eventParams.getParams());
    }

    /**
     * speed is stored as a float, so a rate of 1.5 goes into the map as 1.5f.
     */
    public void logSpeedChanged(Context context, float speed) {
        EventParams eventParams = buildParams();
        eventParams.put("speed", speed);
        track(context, "AudioSpeedChanged", eventParams.getParams());
    }
}
