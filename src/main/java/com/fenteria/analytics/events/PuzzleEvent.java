package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

/**
 * Puzzle mode events. Each one sends only the common book parameters under its own event name.
 */
public class PuzzleEvent extends BookEvent implements AnalyticsEvents.PuzzleEvents {

    public PuzzleEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    @Override
    public void trackSolveDifficult(Context context) {
        sendEvent(context,"SolveDifficult");
    }

    @Override
    public void trackPuzzleModeOff(Context context) {
        sendEvent(context,"PuzzleModeOff");
    }

    @Override
    public void trackPuzzleModeOn(Context context) {
        sendEvent(context,"PuzzleModeOn");
    }

    @Override
    public void trackPuzzleSelected(Context context) {
        sendEvent(context,"PuzzleSelected");
    }

    @Override
    public void trackChapterPuzzlesFinished(Context context) {
        sendEvent(context,"ChapterPuzzlesFinished");
    }

    @Override
    public void trackSolutionViewed(Context context) {
        sendEvent(context,"SolutionViewed");
    }

    /**
     * All six puzzle events go through here, so adding a parameter here adds it to every one of
     * them.
     */
    private void sendEvent(Context context, String event) {
        EventParams eventParams = buildParams();
        track(context, event, eventParams.getParams());
    }
}
