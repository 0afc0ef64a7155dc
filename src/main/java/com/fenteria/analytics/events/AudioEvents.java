package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

/**
 * Audio playback events for one book chapter. Every event carries the common book parameters from
 * buildParams plus at most one extra value.
 */
public class AudioEvents extends BookEvent implements AnalyticsEvents.AudioEvents {
    public AudioEvents(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    @Override
    public void trackAudioPaused(Context context, long positionInSeconds) {
        // Pause, resume, stop and seek all send the position under "position_sec", so only the
        // event name tells them apart.
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioPaused", eventParams.getParams());
    }

    @Override
    public void trackAudioResumed(Context context, long positionInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioResumed", eventParams.getParams());
    }

    @Override
    public void trackAudioStopped(Context context, long positionInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioStopped", eventParams.getParams());
    }

    @Override
    public void trackAudioSeek(Context context, long positionInSeconds) {
        EventParams eventParams = buildParams();
        eventParams.put("position_sec", positionInSeconds);
        track(context, "AudioSeek", eventParams.getParams());
    }

    @Override
    public void trackAudioCompleted(Context context) {
        // Completion sends only the common book parameters, with no position.
        track(context, "AudioCompleted", buildParams().getParams());
    }

    @Override
    public void trackAudioStarted(Context context, long durationInSeconds) {
        EventParams eventParams = buildParams();
        // Start reports the total duration under "duration_sec" rather than a position.
        eventParams.put("duration_sec", durationInSeconds);
        track(context, "AudioStarted", eventParams.getParams());
    }

    @Override
    public void trackSpeedChanged(Context context, float speed) {
        EventParams eventParams = buildParams();
        // Speed is logged exactly as the float passed in.
        eventParams.put("speed", speed);
        track(context, "AudioSpeedChanged", eventParams.getParams());
    }
}
