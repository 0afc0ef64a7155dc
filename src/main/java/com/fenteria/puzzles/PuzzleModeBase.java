/*
 * Holds state and helpers shared by puzzle modes: the book, an Android context, the current Game,
 * the player's color, the active mode and the PuzzleView it drives. startMode records a mode and
 * switches the view into the training layout. resetToStart clears the mode and restores the mode
 * menu, depending on whether the book offers puzzles. Other helpers read and write boolean flags
 * in default SharedPreferences, compare a played move with the expected one, and pick the board
 * square to highlight after a mistake.
 */
package com.fenteria.puzzles;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import chesspresso.game.Game;
import chesspresso.move.Move;

import com.fenteria.controller.ChessGameController;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.util.PrefsUtils;

public class PuzzleModeBase {

    private static final String TAG = "b";

    public enum MoveResult {
        CORRECT, NOT_BAD, WRONG
    }

    /**
     * Constant names form part of the preference keys built from HIDE_MOVED_TIP_PREFIX, so
     * renaming a constant loses its stored flag.
     */
    public enum PuzzleMode {
        TT, GTM, PLAY, POSITION_TRAINER
    }

    protected final LocalBook book;

    protected final Context context;

    /**
     * Per-mode key, for example hide-moved-tip-GTM. hideMovedTip sets it, and isMovedTipHidden
     * reads it with a default of false.
     */
    public static final String HIDE_MOVED_TIP_PREFIX = "hide-moved-tip-";

    /**
     * May be null, in which case isUserTurn returns false.
     */
    protected Game game;

    /**
     * isUserTurn compares this with the side to move in the current position. isWhite treats 1 as
     * white and any other value as not white.
     */
    protected int playerColor;

    /**
     * Null before any startMode and after resetToStart; every is...Mode check then returns false.
     */
    protected PuzzleMode mode;

    private final PuzzleContract.PuzzleView view;

    public PuzzleModeBase(Context context, LocalBook book, PuzzleContract.PuzzleView view) {
        this.context = context;
        this.book = book;
        this.view = view;
    }

    /**
     * The copy is built from the original's model and moved to the original's current node, so it
     * starts at the same position.
     */
    protected Game copyGame(Game g) {
        int index = g.getCurNode();
        Game newGame = new Game(g.getModel());
        newGame.gotoNode(index);
        return newGame;
    }

    protected boolean getPrefBoolean(String name, boolean def) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(name, def);
    }

    /**
     * Returns the chapter entry at the book's last chapter number, so that number must be a valid
     * index into getChapters().
     */
    protected String getCurrentAnswer() {
        return book.getChapters()[getCurrentIndex()];
    }

    protected Integer getCurrentIndex() {
        return book.getLastChapterNo();
    }

    /**
     * Only the user's from-square is compared. Example: the correct move is e2-e4. If the user
     * also started on e2, the highlight is e4; if the user played g1-f3, it is e2. Coordinates
     * follow the board orientation for the player's color.
     */
    protected int[] getHighlightSquares(Move move, Move correctMove, int playerColor) {
        boolean isWhiteToMove = isWhite(playerColor);
        int correctFrom = correctMove.getFromSqi();
        int correctTo = correctMove.getToSqi();

        // Highlight the correct move's square that the user did not pick
        int correctSqi = (move.getFromSqi() == correctFrom) ? correctTo : correctFrom;
        return ChessGameController.squareToBoardCoords(correctSqi, isWhiteToMove);
    }

    protected void hideMovedTip(PuzzleMode mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HIDE_MOVED_TIP_PREFIX + mode.name(), true);
        PrefsUtils.apply(editor);
    }

    /**
     * An unset preference reads as false, here and in isPrefSet.
     */
    protected boolean isPrefEnabled(String name) {
        return getPrefBoolean(name, false);
    }

    protected boolean isSameMove(Move move, Move correctMove) {
        return move.getShortMoveDesc() == correctMove.getShortMoveDesc();
    }

    protected boolean isTrainerAvailable() {
        return book.getPuzzles();
    }

    protected boolean isMovedTipHidden(PuzzleMode mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HIDE_MOVED_TIP_PREFIX + mode.name(), false);
    }

    protected boolean isPrefSet(String name) {
        return getPrefBoolean(name, false);
    }

    /**
     * The engine is stopped before the training layout is entered, and then the menu for the
     * chosen mode is shown.
     */
    protected void startMode(PuzzleMode mode) {
        this.mode = mode;
        view.stopEngine();
        view.enterTrainingLayout();
        view.setModeMenuVisible(true, mode);
    }

    /**
     * The mode is cleared first, so the is...Mode queries already return false. If the book has no
     * puzzles, only the GTM menu is made visible. Otherwise the GTM menu is hidden and the TT menu
     * shown.
     */
    protected void resetToStart(PuzzleMode mode) {
        this.mode = null;
        this.view.exitTrainingLayout();
        this.view.clearBoardMarks();
        if (!isTrainerAvailable()) {
            this.view.setModeMenuVisible(true, PuzzleMode.GTM);
            return;
        }
        this.view.setModeMenuVisible(false, PuzzleMode.GTM);
        this.view.setModeMenuVisible(true, PuzzleMode.TT);
    }

    protected void setPref(String prefName, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, enabled);
        PrefsUtils.apply(editor);
    }

    protected void setPrefTrue(String prefName) {
        setPref(prefName, true);
    }

    protected boolean isWhite(int playerColor) {
        return playerColor == 1;
    }

    public boolean isTacticsMode() {
        return this.mode == PuzzleMode.TT;
    }

    public boolean isUserTurn() {
        if (this.game == null) {
            return false;
        }
        return this.game.getPosition().getToPlay() == playerColor;
    }

    public boolean isTrainerMode() {
        return this.mode == PuzzleMode.POSITION_TRAINER;
    }

    public boolean isPlayMode() {
        return this.mode == PuzzleMode.PLAY;
    }

    public PuzzleMode getMode() {
        return this.mode;
    }

    public boolean isGtmMode() {
        return this.mode == PuzzleMode.GTM;
    }
}
