/*
 * Runs the "guess the move" training on a copy of a book game: the user picks a side, plays the
 * move they expect, and the presenter judges it against the game's next move and a chess engine's
 * evaluation. Each user move starts a timed engine search, and onBestMove routes the answer
 * through processEngineMove to handleMove, which scores it and advances the copied game two plies
 * or takes the move back. pendingMove and lastEngineMove tie each search to the user's move and to
 * the evaluation from before it. On finishing, a session score is shown next to the book's stored
 * total and then added to the database on a single background thread.
 */
package com.fenteria.guessthemove;

import android.app.Activity;
import android.content.Context;

import chesspresso.game.Game;
import chesspresso.move.Move;

import com.fenteria.R;
import com.fenteria.analytics.events.GuessMoveEvent;
import com.fenteria.book.BookDatabase;
import com.fenteria.controller.ChessGameController;
import com.fenteria.engine.EngineInfo;
import com.fenteria.engine.EngineManager;
import com.fenteria.engine.NnueFiles;
import com.fenteria.engine.UciEngine;
import com.fenteria.engine.UciUtils;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.puzzles.PuzzleModeBase;
import com.fenteria.sync.SyncWorker;
import com.fenteria.util.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GuessTheMovePresenter
        extends PuzzleModeBase
        implements GtmContract.Presenter, UciEngine.EngineListener {

    private static final String TAG = "h";

    /**
     * Pawn-unit evaluation beyond which a large swing is still tolerated; see isEngineMoveBad.
     */
    private static final float ENGINE_SCORE_LIMIT = 3f;
    /**
     * Smallest pawn-unit change between two evaluations that isEngineMoveBad treats as a large
     * swing.
     */
    private static final float SCORE_DIFF_THRESHOLD = 1.5f;
    /**
     * Time in milliseconds each engine search is given.
     */
    private static final int ENGINE_TIME_MS = 1500;

    private static final String PREF_SHOW_MOVES = "gtm_in_sh";
    private static final String PREF_TIP_SHOWN = "gtm_tip_2";


    private EngineManager engine;
    /**
     * Single-threaded, so a queued score load always finishes before a score save submitted after
     * it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private final GtmContract.GtmResultView view;
    private final GtmScoreDao scoreDao;
    /**
     * Counters for the current session only; created by startNewSession and required non-null by
     * finishSession.
     */
    private GtmScore score;
    /**
     * Book-wide totals loaded from the database, or null if none exist yet; read and written under
     * the presenter's lock.
     */
    private GtmScoreEntity storedScore;

    /**
     * Set on the first board change so the stored score is loaded only once.
     */
    private boolean scoreLoadStarted;

    /**
     * Consecutive misses; the book move is flashed on the second one.
     */
    int wrongCount;

    /**
     * Side and position to resume from; cleared when a session finishes.
     */
    private GTMState savedState;
    /**
     * Move number at which the session started, sent with the start analytics event.
     */
    private int moveNumber;

    public GuessTheMovePresenter(GtmContract.GtmResultView resultView,
                                 Context context,
                                 LocalBook book,
                                 GTMState savedState) {

        super(context, book, resultView);

        view = resultView;
        scoreDao = BookDatabase.getInstance(context).getGuessTheMoveDao();
        this.savedState = savedState;
    }

    /**
     * Entry point for starting or leaving the mode: if the mode is already running it asks to
     * exit, otherwise it checks there is a game with moves left, copies it, creates the engine,
     * and either shows mode info, resumes savedState or asks the user for a side.
     */
    @Override
    public void toggle(Game game) {
        if (isGtmMode()) {
            view.confirmExitGame();
            return;
        } else if (game == null || game.getNumOfPlies() == 0) {
            view.showToast(context.getString(R.string.pls_select_game), true);
            return;
        }

        if (!game.hasNextMove()) {
            showNoMoreMoves();
            return;
        }
        // The presenter steps through its own copy, so moving through the book game does not move
        // the caller's game.
        this.game = copyGame(game);

        engine = new EngineManager(
                this,
                UciUtils.getNativeLibraryDir(context),
                1,
                NnueFiles.getNetPath(context),
                NnueFiles.getSmallNetPath(context)
        );

        if (!isPrefSet(PREF_TIP_SHOWN)) {
            setPrefTrue(PREF_TIP_SHOWN);
        }

        // Until PREF_SHOW_MOVES is enabled, loading stops at mode selection. startTraining enables
        // it.
        if (!isPrefEnabled(PREF_SHOW_MOVES)) {
            view.showModeInfo(PuzzleMode.GTM);
            return;
        }

        // Resuming skips side selection and goes straight to setUserColor at the saved node.
        if (savedState != null) {
            playerColor = savedState.userSide;
            this.game.gotoNode(savedState.curNode);
            setUserColor(playerColor);
        } else {
            view.chooseSide(PuzzleMode.GTM);
        }
    }

    @Override
    public void showHint() {
        showResults();
    }

    /**
     * Starts a session for the chosen side. If the opponent is to move, their book move is played
     * first; if that leaves no move to guess, the mode is cleared and results are shown without
     * starting the engine or a session.
     */
    @Override
    public void setUserColor(int userColor) {
        playerColor = userColor;
        moveNumber = game.getCurrentMoveNumber();
        if (isWhite(userColor)) {
            view.setBlackAtBottom(true);
        } else {
            view.setBlackAtBottom(false);
        }

        if (userColor == game.getPosition().getToPlay()) {
            view.showToast(context.getString(R.string.your_turn), true);
        } else {
            game.goForward();
            if (!game.hasNextMove()) {
                showNoMoreMoves();
                mode = null;
                showResults();
                return;
            }

            view.playNextMoveDelayed();
        }
        // This search evaluates the position before the user moves; processEngineMove keeps it as
        // lastEngineMove since no move is pending yet.
        startEngineSearch(game.getPosition().getFEN());
        startNewSession();
    }

    @Override
    public void setChapter(Integer index) {
    }

    @Override
    public void setMode(PuzzleMode mode) {
        hideMovedTip(mode);
    }

    /**
     * Stores the user's move and evaluates the position after it; the move is judged only when
     * that search returns.
     */
    @Override
    public void onMoveMade(Move move) {
        if (!isGtmMode()) {
            return;
        }
        // We wait engine move before validating user move
        pendingMove = move;
        // Reads the board's shared game, which already holds the user's move, not the presenter's
        // copy.
        String fen = ChessGameController.game.getPosition().getFEN();
        startEngineSearch(fen);
    }

    /**
     * When the view is an Activity, handling is posted to its UI thread, since it updates views.
     */
    @Override
    public void onBestMove(EngineInfo engineInfo) {
        if (view instanceof Activity) {
            getHostActivity().runOnUiThread(() -> handleEngineMove(engineInfo));
        } else {
            processEngineMove(engineInfo);
        }
    }

    @Override
    public void onInfo(EngineInfo engineInfo) {
        // ignore
    }

    @Override
    public void onError() {

    }

    /**
     * Ends the session as finishAndLog does, but sends a finish event instead of a result event.
     */
    @Override
    public void exit() {
        finishSession();
        buildAnalyticsEvent().sendFinish(context);
    }

    /**
     * The mode menu is hidden for puzzle books. For other books the first call only starts loading
     * the stored score, and the menu appears on the next board change.
     */
    @Override
    public void onBoardChanged() {
        if (book.getPuzzles()) {
            view.setModeMenuVisible(false, PuzzleMode.GTM);
            return;
        }
        if (!scoreLoadStarted) {
            // show mode option after scores were loaded
            loadStoredScore();
            scoreLoadStarted = true;
            return;
        }
        view.setModeMenuVisible(true, PuzzleMode.GTM);
    }

    @Override
    public void startTraining() {
        // Enabling PREF_SHOW_MOVES lets a later toggle go past mode selection.
        setPref(PREF_SHOW_MOVES, true);
        view.chooseSide(PuzzleMode.GTM);
    }

    @Override
    public void onClosed() {
    }

    /**
     * Returns the side and current node that toggle restores through the constructor's savedState,
     * or null outside the mode.
     */
    @Override
    public GTMState getState() {
        if (isGtmMode()) {
            return new GTMState(playerColor, game.getCurNode());
        } else {
            return null;
        }
    }

    private void showResults() {
        view.setActionBarVisible(true);

        resetToStart(PuzzleMode.GTM);
    }

    /**
     * Needs toggle and startNewSession to have run first, since engine and score are dereferenced.
     */
    private void finishSession() {
        engine.stopEngine();
        savedState = null;

        score.endTime = System.currentTimeMillis();

        // The scorecard is built before the save is queued, so the overall card adds this session
        // once to the totals as they were before it.
        showScorecard();
        saveScore(score);
    }

    private void showScorecard() {
        List<Scorecard> scorecards;
        synchronized (this) {
            scorecards = buildScorecards(storedScore);
        }
        view.showResults(scorecards.get(0), scorecards.get(1));
    }

    /**
     * Takes the rejected move back on the board after a delay.
     */
    private void showPuzzleComplete() {
        view.playPreviousMoveDelayed();
    }

    private void showMoveResult(Move userMove, Move correctMove, int turn) {

        int[] to = getHighlightSquares(userMove, correctMove, turn);
        view.markSquare(to[0], to[1]);
    }

    private void showNoMoreMoves() {
        view.showToastRes(R.string.gtm_no_more_moves, true);
    }

    /**
     * Resets the miss counter, starts a new timed score and enters the mode.
     */
    private void startNewSession() {
        wrongCount = 0;
        score = new GtmScore();
        score.startTime = System.currentTimeMillis();
        startMode(PuzzleMode.GTM);
        buildAnalyticsEvent().sendStart(context, playerColor, moveNumber);
    }

    private void startEngineSearch(String fen) {
        view.setActionBarVisible(false);
        view.setEngineThinking(true);
        engine.searchMoveTime(ENGINE_TIME_MS, fen);
    }

    private void handleEngineMove(EngineInfo engineInfo) {
        processEngineMove(engineInfo);
    }

    /**
     * Scores are converted relative to the side to move on the shared board: formatScore's string
     * is parsed back and truncated toward zero. A reply with a pending user move is judged now;
     * otherwise it becomes the baseline for the next move.
     */
    private void processEngineMove(EngineInfo engineInfo) {
        int turn = ChessGameController.game.getPosition().getToPlay();
        if (engineInfo.centipawns != null) {
            String scoreMate = EngineManager.formatScore(engineInfo.centipawns, turn);
            engineInfo.centipawns = (int) Float.parseFloat(scoreMate);
        }
        // Mate scores are flipped to the same side as the centipawns above.
        if (engineInfo.mateIn != null) {
            engineInfo.mateIn = (int) Float.parseFloat(EngineManager.formatScore(engineInfo.mateIn, turn));
        }

        view.setActionBarVisible(true);
        view.setEngineThinking(false);

        // If move is provided, handle it now.  Otherwise wait for move
        // and handle when it comes
        if (pendingMove != null) {
            Move engineMove = pendingMove;
            pendingMove = null;
            handleMove(engineMove, engineInfo);
        } else {
            lastEngineMove = engineInfo;
        }
    }

    /**
     * Evaluation from before the user's move, compared with the one after it to grade a move that
     * differs from the book.
     */
    private EngineInfo lastEngineMove;
    /**
     * User move waiting for its engine evaluation; non-null only between onMoveMade and the next
     * reply.
     */
    private Move pendingMove;

    /**
     * Grades the user's move as CORRECT when it matches the book move, NOT_BAD when
     * isEngineMoveBad rejects the evaluation change, and WRONG otherwise. Each graded move counts
     * one attempt.
     */
    private void handleMove(Move move, EngineInfo engineInfo) {
        if (game == null) {
            return;
        }
        // The user's move is judged only once it is the opponent's turn
        if (!isUserToPlay()) {
            score.attempts++;

            Move nextMove = game.getNextMove();

            MoveResult result;
            if (isSameMove(move, nextMove)) {
                result = MoveResult.CORRECT;
            } else if (!isEngineMoveBad(lastEngineMove, engineInfo)) {
                    result = MoveResult.NOT_BAD;
            } else {
                result = MoveResult.WRONG;
            }

            if (result == MoveResult.CORRECT) {
                wrongCount = 0;
                view.clearBoardMarks();
                score.correct++;
                // A correct move advances two plies, the user's and the opponent's reply; the
                // session ends when either step or the next book move is missing.
                if (!game.goForward()) {
                    finishAndLog();
                } else {
                    lastEngineMove = engineInfo;
                    view.playNextMove(0);
                    // Searching the new position gives the baseline for the user's next guess.
                    if (game.goForward() && game.getNextMove() != null) {
                        String fen2 = game.getPosition().getFEN();
                        startEngineSearch(fen2);
                    } else {
                        // no moves left
                        finishAndLog();
                    }
                }
            } else {
                wrongCount++; // auto hint after few tries
                showPuzzleComplete();
                view.refreshBoard();
                // After two misses in a row the user's and book move squares are marked and the
                // count restarts, so the hint shows again on every second miss.
                if (wrongCount > 1) {
                    // lets flash the book move
                    showMoveResult(move, nextMove, playerColor);
                    wrongCount = 0;
                }

                if (result == MoveResult.WRONG) {
                    view.showToastRes(R.string.wrong_move_please_try, false);
                } else {
                    view.showToastRes(R.string.not_bad_move, false);
                }
            }
        } else {
            // keep the evaluation as reference for the user's next move
            lastEngineMove = engineInfo;
        }
    }

    /**
     * Compares the side to move on the board's shared game, which holds the user's move before the
     * presenter's copy advances.
     */
    private boolean isUserToPlay() {
        return ChessGameController.game.getPosition().getToPlay() == playerColor;
    }

    /**
     * Returns true when the change from the previous to the current evaluation counts as a bad
     * move. Missing evaluations count as not bad, and so does a missing pending move.
     */
    private boolean isEngineMoveBad(EngineInfo lastEngineMove, EngineInfo engineInfo) {

        if (lastEngineMove == null || engineInfo == null) {
            return false;
        }
        boolean lastMate = lastEngineMove.mateIn != null && lastEngineMove.mateIn != 0;
        boolean currentMate = engineInfo.mateIn != null && engineInfo.mateIn != 0;

        // a change in the mate situation counts as a bad move
        boolean mate = false;
        // A mate score whose sign changes, or that appears or disappears between the two searches,
        // counts as bad. When both searches report mate scores of the same sign, the verdict falls
        // to the centipawn check.
        if (lastEngineMove.mateIn != null && lastEngineMove.mateIn <= -1 && engineInfo.mateIn != null && engineInfo.mateIn >= 0) {
            mate = true;
        } else if (lastEngineMove.mateIn != null && lastEngineMove.mateIn >= 1 && engineInfo.mateIn != null && engineInfo.mateIn <= 0) {
            mate = true;
        } else if ((!lastMate || engineInfo.mateIn != null) && (lastEngineMove.mateIn != null || !currentMate)) {
            mate = false;
        } else {
            mate = true;
        }

        if (!mate) {
            // Either evaluation lacking centipawns counts as bad.
            if (lastEngineMove.centipawns == null || engineInfo.centipawns == null) {
                return true;
            }
            float last = (float) (lastEngineMove.centipawns / 100.0);
            float current = (float) (engineInfo.centipawns / 100.0);

            // Worked in pawns: 250 then 50 centipawns gives diff 2.0, at least 1.5 with current
            // 0.5 below 3, so bad; 600 then 400 gives diff 2.0 with current 4.0, so not bad.
            float diff = last - current;
            // a large swing is only acceptable while the evaluation stays clearly decided
            if (diff >= SCORE_DIFF_THRESHOLD ? current >= ENGINE_SCORE_LIMIT
                    : !(diff <= -SCORE_DIFF_THRESHOLD) || current <= -ENGINE_SCORE_LIMIT) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds the session to the book's totals, creating a zeroed record when none was loaded, and
     * writes it through the DAO on the executor thread.
     */
    private void saveScore(GtmScore inputScore) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (GuessTheMovePresenter.this) {
                if (storedScore == null) {
                    storedScore = new GtmScoreEntity();
                    storedScore.attempts = 0L;
                    storedScore.correct = 0L;
                    storedScore.duration = 0L;
                    storedScore.createdOn = System.currentTimeMillis();
                }

                storedScore.bookId = book.getProductId();
                storedScore.attempts += inputScore.attempts;
                storedScore.correct += inputScore.correct;
                storedScore.duration += durationSeconds(inputScore);
                storedScore.lastUpdate = System.currentTimeMillis();
                storedScore.status = 1;
                scoreDao.insert(storedScore);
                }
                // Sync is requested outside the lock once the write has been issued.
                SyncWorker.syncGtmScore(context);
            }
        });
    }

    /**
     * Runs on the same executor as saveScore, so a save submitted later adds to the loaded row.
     */
    private void loadStoredScore() {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                synchronized (GuessTheMovePresenter.this) {
                    storedScore = scoreDao.findByBookId(book.getProductId());
                }
            }
        });
    }

    /**
     * Always returns two entries: the session card and then the overall card, or null when no
     * stored score exists. Overall values add the session to the stored totals.
     */
    private List<Scorecard> buildScorecards(GtmScoreEntity overallScore) {
        List<Scorecard> scorecards = new ArrayList<>();

        double sessionAccuracy = 0;
        if (score.attempts > 0) {
            sessionAccuracy = score.correct * 1.0 / score.attempts;
        }
        String result = NumberFormat.getPercentInstance().format(sessionAccuracy);
        String resultStr = formatDuration(score);
        long duration = durationSeconds(score);
        long minLong = 0;
        if (duration > 0 && score.attempts > 0) {
            // Whole seconds per attempt, using long division: 125 seconds over 4 attempts gives
            // 31.
            minLong = Math.round(duration * 1.0) / score.attempts;
        }
        String durationStr = AppUtils.formatDuration(context, minLong);

        Scorecard session = new Scorecard(result,
                score.correct,
                score.attempts,
                resultStr,
                durationStr);

        scorecards.add(session);

        // A null second entry makes the dialog leave out the overall section.
        if (overallScore == null) {
            scorecards.add(null);
            return scorecards;
        }

        long correct = score.correct + overallScore.correct;
        long attempts = score.attempts + overallScore.attempts;

        double overallAccuracy = 0;
        if (attempts > 0) {
            overallAccuracy = correct * 1.0 / attempts;
        }
        String overallResult = NumberFormat.getPercentInstance().format(overallAccuracy);
        String overallDurationStr = formatTotalDuration(score, overallScore);
        long totalDuration = totalDuration(score, overallScore);
        long overallMinLong = 0;
        if (attempts > 0) {
            overallMinLong = totalDuration / attempts;
        }
        String overallMinuteStr = AppUtils.formatDuration(context, overallMinLong);
        Scorecard overall = new Scorecard(overallResult,
                correct,
                attempts,
                overallDurationStr,
                overallMinuteStr);

        scorecards.add(overall);

        return scorecards;
    }

    /**
     * Session seconds plus the stored duration, which saveScore also keeps in seconds.
     */
    private long totalDuration(GtmScore gtmScore, GtmScoreEntity gtmScoreModel) {
        long duration = durationSeconds(gtmScore);
        return duration + gtmScoreModel.duration;
    }

    public String formatTotalDuration(GtmScore gtmScore, GtmScoreEntity gtmScoreModel) {
        long duration = totalDuration(gtmScore, gtmScoreModel);

        String durationStr = AppUtils.formatDuration(context, duration);
        return durationStr.trim();
    }

    public String formatDuration(GtmScore gtmScore) {
        long duration = durationSeconds(gtmScore);

        String durationStr = AppUtils.formatDuration(context, duration);
        return durationStr.trim();
    }

    /**
     * Truncates to whole seconds: 125900 ms gives 125.
     */
    private long durationSeconds(GtmScore gtmScore) {
        long duration = gtmScore.endTime - gtmScore.startTime;
        return duration / 1000;
    }

    private Activity getHostActivity() {
        // The cast is valid only when view is an Activity; onBestMove checks that before calling.
        return (Activity) view;
    }

    /**
     * Ending after a correct final move plays a sound, shows and saves the score, and reports the
     * result.
     */
    private void finishAndLog() {
        view.playSuccessSound();
        finishSession();
        long seconds = durationSeconds(score);
        GuessMoveEvent event = buildAnalyticsEvent();
        event.sendResult(context, score.correct, score.attempts, seconds);
    }

    /**
     * Builds the analytics event from the book and the base class's current index and answer.
     */
    private GuessMoveEvent buildAnalyticsEvent() {
        GuessMoveEvent event = new GuessMoveEvent(book.getProductId(),
                book.getTitle(),
                String.valueOf(getCurrentIndex()),
                getCurrentAnswer(),
                book.isSample());

        return event;
    }
}
