/*
 * Callback interfaces for asynchronous backend results about spaced-repetition lines and cards.
 * Each interface pairs a success method, carrying an SRLineActionResponse or a card list, with an
 * error method carrying a message. AddToPositionTrainerDialog implements SaveResultListener to
 * learn the outcome of saving its card.
 */
package com.fenteria.positiontrainer;

import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.backend.domain.SpacedRepCard;

import java.util.List;

public interface SpacedRepCallbacks {

    interface SaveResultListener {
        void onSaveResponse(SRLineActionResponse response);
        void onSaveError(String message);
    }

    interface LineActionHandler {
        void onLineHandled(SRLineActionResponse response);
        void onLineHandleError(String message);
    }

    interface LineActionReceiver {
        void onLineReceived(SRLineActionResponse response);
        void onLineReceiveError(String message);
    }

    interface LineActionListener {
        void onLineActionSuccess(SRLineActionResponse response);
        void onLineActionError(String message);
    }

    interface CardsListener {
        void onCardsLoaded(List<SpacedRepCard> response);
        void onCardsError(String message);
    }
}
