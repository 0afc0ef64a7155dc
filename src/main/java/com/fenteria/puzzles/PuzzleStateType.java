/*
 * Marker interface with no members. PuzzleState implements it, and PuzzlePresenter.getState
 * returns it.
 */
package com.fenteria.puzzles;

public interface PuzzleStateType {
}
