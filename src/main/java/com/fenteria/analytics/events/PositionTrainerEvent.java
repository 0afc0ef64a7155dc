/*
 * Sends position trainer analytics for a book chapter: saved attempts, added and deleted lines,
 * and training started now or early. Each method adds its keys to the common book map. The keys
 * added here use camelCase, such as totalTime and userColor, unlike the snake_case keys used
 * elsewhere.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

import com.fenteria.positiontrainer.AddToPositionTrainerDialog;

public class PositionTrainerEvent extends BookEvent implements AnalyticsEvents.PositionTrainerEvents {
    public PositionTrainerEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample) {
        super(bookId, bookName, chNo, chapterFile, isSample);
    }

    /**
     * Overloads the inherited track(Context, String, HashMap) with a different parameter list, and
     * its body calls that inherited version, so the two do not clash.
     */
    public void track(Context context, int attempts, long totalTime) {
        EventParams eventParams = buildParams();
        eventParams.put("attempts", attempts).put("totalTime", totalTime);
        track(context, "PositionTrainerAttemptSaved", eventParams.getParams());
    }

    /**
     * Sent when a line has been deleted and the lines dialog reports the new count of due lines.
     */
    public void logDueLines(Context context) {
        track(context, "PositionTrainerLineDeleted", buildParams().getParams());
    }

    /**
     * moveSelection must be non-null; its constant name is lowercased with String.toLowerCase(),
     * which uses the default locale.
     */
    public void logLineAdded(Context context, int userColor, int totalMoves, AddToPositionTrainerDialog.MoveSelection moveSelection) {
        EventParams eventParams = buildParams();
        eventParams.put("userColor", userColor)
                .put("totalMoves", totalMoves)
                .put("moveSelection", moveSelection.name().toLowerCase());
        track(context, "PositionTrainerLineSaved", eventParams.getParams());
    }

    /**
     * logEarlyTraining and logTraining differ only in event name, TrainEarly versus TrainNow.
     */
    public void logEarlyTraining(Context context) {
        track(context, "PositionTrainerTrainEarly", buildParams().getParams());
    }

    public void logTraining(Context context) {
        track(context, "PositionTrainerTrainNow", buildParams().getParams());
    }
}
