/*
 * Interfaces that extend the shared puzzle and guess-the-move contracts for the position trainer,
 * adding card start, empty state and due-line visibility.
 */
package com.fenteria.positiontrainer;

import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.guessthemove.GtmContract;
import com.fenteria.puzzles.PuzzleContract;

public interface PositionTrainerContracts {

    interface Presenter extends PuzzleContract.PuzzlePresenter {
        void showEmpty();
        void onStart();
        void startCard(SpacedRepCard card, boolean isFinal, PositionTrainerState state);
    }

    interface TrainerSettingsView extends GtmContract.GtmResultView {
        void setDueLinesVisible(boolean show);
    }
}
