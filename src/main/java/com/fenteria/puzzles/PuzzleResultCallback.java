/*
 * Callback that receives a loaded puzzles response, and separately solving statistics together
 * with a border string.
 */
package com.fenteria.puzzles;

import com.fenteria.backend.domain.PuzzlesResponse;
import com.fenteria.backend.domain.SolvingStats;

public interface PuzzleResultCallback {
    void onPuzzlesLoaded(PuzzlesResponse response);

    void onStatsLoaded(SolvingStats stats, String border);
}
