/*
 * Extends the puzzle contract for the puzzle screen. The presenter adds history, skip, solution,
 * session, continue, reset and selection actions. The view adds move buttons, rating, error sound,
 * messages, history display and the visibility of the history and solution buttons.
 */
package com.fenteria.puzzles;

import java.util.ArrayList;

public interface PuzzleScreenContract {

    interface Presenter extends PuzzleContract.PuzzlePresenter {
        void showHistory();
        void skip();
        void viewSolution();
        void startSession();
        void continuePuzzles();
        void resetHistory();
        void selectPuzzle(int indexOf);
    }

    interface PuzzleScreenView extends PuzzleContract.PuzzleView {
        void showMoveButtons();
        void hideRating();
        void playErrorSound();
        void showPuzzleHistory(ArrayList<PuzzleHistory> puzzles, boolean showDifficultSelection, boolean hasAttempted);
        void showPuzzle(String bookId, int chapterNo);
        void setHistoryButtonVisible(boolean hintVisible);
        void setSolutionButtonVisible(boolean enabled);
        void showRating(String message);
        void showMessage(String title, String message);
    }
}
