/*
 * Runs a game between the user and a UCI engine on top of the puzzle mode base. toggle either
 * restores a saved side and node or asks the user to pick a side, and setUserColor then starts
 * play mode. After each move, onMoveMade checks for game end and asks the engine to search when it
 * is the engine's turn. The engine answers through onBestMove, which hands the move to applyMove.
 * startTime, set when the side is chosen, feeds the elapsed seconds sent with game-over and exit
 * events.
 */
package com.fenteria.play;

import android.app.Activity;
import android.content.Context;

import chesspresso.game.Game;
import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;
import chesspresso.position.AbstractPosition;
import chesspresso.position.Position;

import com.fenteria.R;
import com.fenteria.analytics.events.PlayGameEvent;
import com.fenteria.engine.EngineInfo;
import com.fenteria.engine.EngineManager;
import com.fenteria.engine.NnueFiles;
import com.fenteria.engine.UciEngine;
import com.fenteria.engine.UciUtils;
import com.fenteria.guessthemove.GTMState;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.puzzles.PuzzleModeBase;
import com.fenteria.puzzles.PuzzleStateType;

public class PlayPresenter extends PuzzleModeBase implements PlayContract.Presenter,
        UciEngine.EngineListener {
    private static final String TAG = "d";
    /**
     * Fixed search depth for every engine request, passed with the current FEN.
     */
    private static final int DEPTH = 16;
    private final PlayContract.PlayView view;
    private EngineManager engine;
    private long startTime;
    /**
     * Saved side and node from an earlier session; toggle reads it to resume, stopEngine clears
     * it.
     */
    private GTMState gtmState;

    public PlayPresenter(PlayContract.PlayView v,
                         Context context,
                         LocalBook b,
                         GTMState gtmState) {
        super(context, b, v);
        view = v;
        this.gtmState = gtmState;
    }

    /**
     * Checks run in a fixed order, so the first match wins. For example, a position that both
     * reaches the fifty-move limit and lacks mating material reports DRAW_FIFTY_MOVES. Threefold
     * repetition is asked of the game rather than the position because it depends on move history.
     * subStatus stays null while ongoing, and the result is always -1.
     */
    private GameStatus currentStatus() {
        GameStatus.Status status = GameStatus.Status.ONGOING;
        GameStatus.SubStatus subStatus = null;
        Position pos = game.getPosition();
        if (pos.isMate()) {
            status = GameStatus.Status.OVER;
            subStatus = GameStatus.SubStatus.WIN_CHECKMATE;
        } else if (pos.isStaleMate()) {
            status = GameStatus.Status.OVER;
            subStatus = GameStatus.SubStatus.DRAW_STALEMATE;
        } else if (pos.is50MoveDraw()) {
            status = GameStatus.Status.OVER;
            subStatus = GameStatus.SubStatus.DRAW_FIFTY_MOVES;
        } else if (pos.isInsufficientMaterial()) {
            status = GameStatus.Status.OVER;
            subStatus = GameStatus.SubStatus.DRAW_INSUFFICIENT_MATERIAL;
        } else if (game.isThreefold()) {
            status = GameStatus.Status.OVER;
            subStatus = GameStatus.SubStatus.DRAW_THREEFOLD;
        }
        return new GameStatus(status, subStatus, -1);
    }

    private PlayGameEvent buildEvent() {
        return new PlayGameEvent(book.getProductId(),
                book.getTitle(), String.valueOf(getCurrentIndex()),
                getCurrentAnswer(), book.isSample());
    }

    /**
     * Whole seconds since the side was chosen, truncated by integer division; for example, 61999
     * ms gives 61.
     */
    private long elapsedSeconds() {
        long endTime = System.currentTimeMillis();
        return (endTime - startTime) / 1000;
    }

    /**
     * Callers pass only OVER statuses, whose subStatus is always set; a null subStatus would make
     * the switch throw NullPointerException.
     */
    private String statusMessage(GameStatus status) {
        switch (status.subStatus) {
            case DRAW_STALEMATE:
                return context.getString(R.string.stalemate);
            case DRAW_THREEFOLD:
                return context.getString(R.string.threefold_rep);
            case DRAW_FIFTY_MOVES:
                return context.getString(R.string.fifty_moves_rule);
            case DRAW_INSUFFICIENT_MATERIAL:
                return context.getString(R.string.insufficient_material);
            case WIN_CHECKMATE:
                return context.getString(R.string.checkmate);
            default:
                return null;
        }
    }

    private void applyEngineMove(EngineInfo e) {
        applyMove(e.bestMove);
    }

    private void showGameOver(GameStatus status) {
        view.showGameOver(statusMessage(status));
        buildEvent().trackGameOver(context, elapsedSeconds());
    }

    /**
     * Clears the loading state set by onMoveMade. A reply that arrives while it is the player's turn
     * is dropped.
     */
    private void applyMove(String e) {
        view.setEngineThinking(false);
        try {
            Position pos = game.getPosition();

            // Drops an engine reply that arrives when the player is to move.
            if (pos.getToPlay() == playerColor) return;
            // The move is played on the position to judge the outcome, then the game steps back
            // one move and the view is asked to play the next move, so the move reaches the board
            // through the view.
            pos.doMove(UciUtils.encodeMove(e, pos));
            GameStatus status = currentStatus();
            game.goBack();
            view.playNextMoveDelayed();

            if (status.status == GameStatus.Status.OVER) {
                showGameOver(status);
            }
        } catch (IllegalMoveException ex) {
        }
    }

    private void showPlayMode() {
        startMode(PuzzleMode.PLAY);
        view.setModeMenuVisible(false, PuzzleMode.GTM);
        view.setModeMenuVisible(false, PuzzleMode.TT);
    }

    /**
     * The engine gets only the current FEN, not the move history.
     */
    private void requestEngineMove() {
        AbstractPosition pos = game.getPosition();
        engine.searchDepth(DEPTH, pos.getFEN());
    }

    /**
     * Clearing gtmState means a later toggle starts fresh instead of restoring the saved side
     * and node.
     */
    private void stopEngine() {
        gtmState = null;
        // Resets the board to the start of play mode before the engine is stopped.
        resetToStart(PuzzleMode.PLAY);
        engine.stopEngine();
    }

    @Override
    public void toggle(Game g) {
        // While a game is running, toggling asks the user to confirm leaving instead of starting
        // again.
        if (isPlayMode()) {
            view.confirmExitGame();
            return;
        }
        if (g == null) {
            // With no game given, play starts from a new Game.
            g = new Game();
        }
        this.game = g;
        // A new engine manager is made on every toggle that starts a game, so a fresh engine
        // serves each game.
        engine = new EngineManager(this,
                UciUtils.getNativeLibraryDir(context), 1,
                NnueFiles.getNetPath(context), NnueFiles.getSmallNetPath(context));

        // Restoring jumps to the saved node before setUserColor, so the side-to-move check sees
        // the restored position.
        if (gtmState != null) { //restore from gtm mode
            playerColor = gtmState.userSide;
            game.gotoNode(gtmState.curNode);
            setUserColor(playerColor);
        } else {
            view.chooseSide(PuzzleMode.PLAY);
        }
    }

    @Override
    public void onError() {
        view.onEngineError();
    }

    @Override
    public void onBestMove(EngineInfo e) {
        // The engine result may arrive off the UI thread; when the view is an Activity, the move
        // is posted to its UI thread, and otherwise it is applied on the callback's thread.
        if (view instanceof Activity) {
            ((Activity) view).runOnUiThread(() -> applyEngineMove(e));
        } else {
            applyMove(e.bestMove);
        }
    }

    @Override
    public void onInfo(EngineInfo e) {
    }

    @Override
    public void setUserColor(int pieceColor) {
        // Game timing starts here, when the side is set, not when the mode is toggled.
        startTime = System.currentTimeMillis();
        showPlayMode();
        playerColor = pieceColor;
        if (isWhite(pieceColor)) {
            view.setBlackAtBottom(true);
        } else {
            view.setBlackAtBottom(false);
        }
        // If the position's side to move is the engine's, for example a Black user at the start,
        // the engine is asked for a move at once.
        if (pieceColor == game.getPosition().getToPlay()) {
            view.showToastRes(R.string.your_turn, true);
        } else {
            requestEngineMove();
        }

        buildEvent().trackGameStarted(context, playerColor);
    }

    @Override
    public void setChapter(Integer i) {
    }

    @Override
    public void setMode(PuzzleMode m) {

    }

    @Override
    public void exit() { //stops engine and ends mode
        stopEngine();
        buildEvent().trackGameExited(context, elapsedSeconds());
    }

    @Override
    public void onClosed() {
    }

    @Override
    public PuzzleStateType getState() {
        // Outside play mode there is nothing to save, so null is returned; in play mode the side
        // and current node are what toggle needs to resume.
        if (isPlayMode()) {
            return new GTMState(playerColor, game.getCurNode());
        }
        return null;
    }

    @Override
    public void onMoveMade(Move move) {
        // Moves made outside play mode are ignored.
        if (!isPlayMode()) return;

        GameStatus status = currentStatus();
        if (status.status == GameStatus.Status.OVER) {
            showGameOver(status);
            return;
        }
        AbstractPosition pos = this.game.getPosition();
        // Only the engine's turn triggers a search; the thinking flag set here is cleared in
        // applyMove.
        if (pos.getToPlay() != playerColor) {
            view.setEngineThinking(true);
            requestEngineMove();
        }
    }
}
