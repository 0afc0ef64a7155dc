/*
 * Bundles a chapter status with its puzzles and per-puzzle statuses. Both lists start empty rather
 * than null, but the setters replace them with whatever is passed, including null.
 */
package com.fenteria.backend.domain;

import java.util.ArrayList;
import java.util.List;

public class PuzzlesResponse {

    /**
     * The fields are package-private, so classes in this package can read and write them without
     * going through the accessors.
     */
    UserPuzzleChapterStatus chapterStatus;
    List<Puzzle> puzzles = new ArrayList<>();
    List<UserPuzzleStatus> puzzleStatus = new ArrayList<>();

    public UserPuzzleChapterStatus getChapterStatus() {
        return chapterStatus;
    }

    public List<UserPuzzleStatus> getPuzzleStatus() {
        return puzzleStatus;
    }

    public List<Puzzle> getPuzzles() {
        return puzzles;
    }

    public void setChapterStatus(UserPuzzleChapterStatus chapterStatus) {
        this.chapterStatus = chapterStatus;
    }

    public void setPuzzleStatus(List<UserPuzzleStatus> puzzleStatus) {
        this.puzzleStatus = puzzleStatus;
    }

    public void setPuzzles(List<Puzzle> puzzles) {
        this.puzzles = puzzles;
    }

}
