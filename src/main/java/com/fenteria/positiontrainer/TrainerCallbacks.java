/*
 * Declares callbacks for the position trainer: one to start, and one to deliver move data along
 * with an index.
 */
package com.fenteria.positiontrainer;

import com.fenteria.guessthemove.GtmContract;

public interface TrainerCallbacks {
    interface TrainerCompletionListener {
        void start();
    }

    interface TrainerMoveListener extends GtmContract.GtmResultView {
        void onPositionTrainerDataReady(PositionTrainerMoveData data, int i);
    }

}
