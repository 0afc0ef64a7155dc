package com.fenteria.play;

import com.fenteria.guessthemove.GtmContract;
import com.fenteria.puzzles.PuzzleContract;

public interface PlayContract {
    interface PuzzleModeListener extends PuzzleContract.PuzzlePresenter {

    }

    /**
     * Adds a result message and a finished callback for play mode.
     */
    interface PlayView extends GtmContract.GtmResultView {
        void showResultMessage(String msg);

        void onFinished();
    }

}
