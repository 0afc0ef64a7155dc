/*
 * Sends puzzle-mode analytics for a book chapter. Six public methods each pick an event name and
 * route it through the private sendEvent, which sends only the common book keys, so these events
 * differ by name alone.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class PuzzleAnalyticsEvent extends BookEvent implements AnalyticsEvents.PuzzleEvents {

    public PuzzleAnalyticsEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    public void sendSolveDifficult(Context context) {
        sendEvent(context,"SolveDifficult");
    }

    public void sendPuzzleModeOff(Context context) {
        sendEvent(context,"PuzzleModeOff");
    }

    public void sendPuzzleModeOn(Context context) {
        sendEvent(context,"PuzzleModeOn");
    }

    public void sendPuzzleSelected(Context context) {
        sendEvent(context,"PuzzleSelected");
    }

    /**
     * The event name sent here is ChapterPuzzlesFinished.
     */
    public void sendChapterFinished(Context context) {
        sendEvent(context,"ChapterPuzzlesFinished");
    }

    public void sendSolutionViewed(Context context) {
        sendEvent(context,"SolutionViewed");
    }

    /**
     * Private helper that sends only the common book keys under the given name.
     */
    private void sendEvent(Context context, String event) {
        EventParams eventParams = buildParams();
        track(context, event, eventParams.getParams());
    }
}
