package com.fenteria.puzzles;

import chesspresso.game.Game;
import chesspresso.move.Move;

import com.fenteria.ui.base.UiFeedback;

/**
 * Splits the puzzle screen into a passive view that only renders and a presenter that owns game
 * and mode state.
 */
public interface PuzzleContract {

    interface PuzzleView extends UiFeedback.FeedbackSink {
        void setBoardEnabled(boolean enabled);
        void setNextEnabled(boolean enabled);
        void showHint();
        void hideHint();
        void setHintEnabled(boolean enabled);
        void clearBoard();
        void refreshBoard();
        void clearMoveFeedback();
        void showCorrectMove();
        void showMoveResult(int resId);
        void showPuzzleComplete();
        void showProgress(int current, int total);
        void updateStatus();
        void showStartState();
        void showModeOption(boolean show, PuzzleModeBase.PuzzleMode mode);
        void selectMode(PuzzleModeBase.PuzzleMode mode);
        void showModeSelected(PuzzleModeBase.PuzzleMode mode);
    }

    interface PuzzlePresenter {
        void setCurrentIndex(int index);
        /**
         * Takes a boxed Integer, so unlike setCurrentIndex it can be passed null.
         */
        void setSelectedIndex(Integer index);
        void setMode(PuzzleModeBase.PuzzleMode mode);
        void loadGame(Game game);

        boolean isUserTurn();
        boolean isAnswerShown();
        boolean isPositionTrainer();
        boolean isPlayMode();

        /**
         * Returns the marker type. PuzzleState is one implementation that can be saved in a
         * parcel.
         */
        PuzzleStateType getState();
        PuzzleModeBase.PuzzleMode getMode();

        void resetBoard();
        boolean isGtmMode();
        void makeMove(Move move);
    }
}
