package com.fenteria.guessthemove;

import com.fenteria.puzzles.PuzzleContract;

public interface GtmContract {
    interface GtmPuzzleView extends PuzzleContract.PuzzlePresenter {
        void showMoves();

        void onDismiss();

        @Override
        void setCurrentIndex(int index);

        void onWrongMove();
    }

    interface GtmResultView extends PuzzleContract.PuzzleView {
        /**
         * The second-try scorecard comes first and the first-try one second.
         */
        void showResults(Scorecard secondTry, Scorecard firstTry);

        void setLoading(boolean loading);

        void onReset();
    }
}
