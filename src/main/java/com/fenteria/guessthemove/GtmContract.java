/*
 * Declares the presenter and view roles for this screen, each extending the shared puzzle
 * contract; the presenter redeclares setUserColor, and the view receives results with the
 * second-try scorecard first.
 */
package com.fenteria.guessthemove;

import com.fenteria.puzzles.PuzzleContract;

public interface GtmContract {
    interface Presenter extends PuzzleContract.PuzzlePresenter {
        void showHint();

        void onBoardChanged();

        @Override
        void setUserColor(int index);

        void startTraining();
    }

    interface GtmResultView extends PuzzleContract.PuzzleView {
        void showResults(Scorecard secondTry, Scorecard firstTry);

        void setEngineThinking(boolean loading);

        void confirmExitGame();
    }
}
