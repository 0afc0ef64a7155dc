/*
 * Declares the two sides of the puzzle screen: a view that puzzle logic drives (board enabling,
 * training layout, move playback, square marks, sounds and mode menus) and a presenter that takes
 * user choices such as color, chapter, mode and moves made, and answers questions about the
 * current mode and turn. PuzzleModeBase keeps a PuzzleView and calls stopEngine,
 * enterTrainingLayout, exitTrainingLayout, clearBoardMarks and setModeMenuVisible on it.
 */
package com.fenteria.puzzles;

import chesspresso.game.Game;
import chesspresso.move.Move;

import com.fenteria.ui.base.UiFeedback;

public interface PuzzleContract {

    interface PuzzleView extends UiFeedback.FeedbackSink {
        void setBoardEnabled(boolean enabled);
        void setActionBarVisible(boolean enabled);
        void onPuzzleStarted();
        void stopEngine();
        void setBlackAtBottom(boolean enabled);
        void exitTrainingLayout();
        void refreshBoard();
        void enterTrainingLayout();
        void playNextMoveDelayed();
        void playNextMove(int delay);
        void playPreviousMoveDelayed();
        void markSquare(int x, int y);
        void playSuccessSound();
        void clearBoardMarks();
        /**
         * PuzzleModeBase calls this with true and the mode when a mode starts. On reset it calls
         * it with GTM and TT to swap which mode menu shows.
         */
        void setModeMenuVisible(boolean show, PuzzleModeBase.PuzzleMode mode);
        void showModeInfo(PuzzleModeBase.PuzzleMode mode);
        void chooseSide(PuzzleModeBase.PuzzleMode mode);
    }

    interface PuzzlePresenter {
        void setUserColor(int index);
        /**
         * Takes a boxed Integer, so unlike setUserColor it can be passed null.
         */
        void setChapter(Integer index);
        void setMode(PuzzleModeBase.PuzzleMode mode);
        void toggle(Game game);

        boolean isUserTurn();
        boolean isTacticsMode();
        boolean isTrainerMode();
        boolean isPlayMode();

        PuzzleStateType getState();
        PuzzleModeBase.PuzzleMode getMode();

        void exit();
        boolean isGtmMode();
        void onMoveMade(Move move);
    }
}
