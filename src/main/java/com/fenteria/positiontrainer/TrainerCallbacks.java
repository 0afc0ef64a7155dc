package com.fenteria.positiontrainer;

import com.fenteria.guessthemove.GtmContract;

public interface TrainerCallbacks {
    interface TrainerCompletionListener {
        void onComplete();
    }

    /**
     * Adds a callback for each move attempt, giving the move data and an int.
     */
    interface TrainerMoveListener extends GtmContract.GtmResultView {
        void onMoveAttempt(PositionTrainerMoveData data, int i);
    }

}
