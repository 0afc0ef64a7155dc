package com.fenteria.puzzles;

import java.util.ArrayList;

/**
 * Adds screen-level actions to the base contracts: loading, the history dialog, difficult mode and
 * lifecycle calls.
 */
public interface PuzzleScreenContract {

    interface PuzzleScreenPresenter extends PuzzleContract.PuzzlePresenter {
        void onDifficultToggled();
        void onHintRequested();
        void onResume();
        void onPause();
        void onBackPressed();
        void onClearHistoryRequested();
        void onPuzzleSelected(int indexOf);
    }

    interface PuzzleScreenView extends PuzzleContract.PuzzleView {
        void showLoading();
        void hideLoading();
        void showPuzzleHistory(ArrayList<PuzzleHistory> puzzles, boolean showDifficultSelection, boolean hasAttempted);
        void showPuzzle(String bookId, int chapterNo);
        void setHintVisible(boolean hintVisible);
        void setDifficultMode(boolean enabled);
        void showError(String message);
        void showMessage(String title, String message);
    }
}
