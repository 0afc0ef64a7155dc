/*
 * Callback that receives the list of a user's puzzle chapter statuses once they are loaded.
 */
package com.fenteria.puzzles;

import com.fenteria.backend.domain.UserPuzzleChapterStatus;

import java.util.List;

public interface PuzzleStatusCallback {
    void onChapterStatusLoaded(List<UserPuzzleChapterStatus> status);

}
