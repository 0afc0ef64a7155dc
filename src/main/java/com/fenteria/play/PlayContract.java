/*
 * Declares the presenter and view contracts for playing a game against the engine, built on the
 * puzzle and guess-the-move contracts.
 */
package com.fenteria.play;

import com.fenteria.guessthemove.GtmContract;
import com.fenteria.puzzles.PuzzleContract;

public interface PlayContract {
    interface Presenter extends PuzzleContract.PuzzlePresenter {

    }

    interface PlayView extends GtmContract.GtmResultView {
        void showGameOver(String msg);

        void onEngineError();
    }

}
