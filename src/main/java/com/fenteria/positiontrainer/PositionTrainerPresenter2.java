/*
 * Runs one spaced-repetition card as a drill, checking each user move against the card's line.
 * startCard builds a Game from the card's FEN and moves, then toggle enters trainer mode, restores
 * any saved node and timing, orients the board and plays the opponent's first move when needed.
 * onMoveMade compares each user move with the line's next move. A correct move is recorded with
 * its timing and the line moves on, playing the opponent's reply; a wrong move is undone and may
 * show a hint. When the line ends, the review is sent to the backend, an event is tracked and the
 * trainer returns to its start. getState gives a snapshot that a later startCard can pass back to
 * restore the session.
 */
package com.fenteria.positiontrainer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import chesspresso.game.Game;
import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;

import com.fenteria.R;
import com.fenteria.analytics.events.PositionTrainerEvent;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.MoveAttempt;
import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.backend.domain.SpacedRepReviewData;
import com.fenteria.controller.ChessGameController;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.puzzles.PuzzleModeBase;
import com.fenteria.puzzles.PuzzleState;

import java.util.ArrayList;

public class PositionTrainerPresenter2 extends PuzzleModeBase
        implements PositionTrainerContracts.Presenter {

    private static final String TAG = "p";

    private SpacedRepCard card;
    private PositionTrainerState savedState;
    /**
     * Holds the session start time, the current move's start time, the user's tries at the current
     * move and the completed attempts; toggle replaces it with a saved one on restore.
     */
    private PositionTrainerReviewData reviewData = new PositionTrainerReviewData();
    private final PositionTrainerContracts.TrainerSettingsView view;
    /**
     * Forwarded in the submitted review to mark training done before the due time.
     */
    private boolean early;

    public PositionTrainerPresenter2(PositionTrainerContracts.TrainerSettingsView view,
                                     Context context,
                                     LocalBook book) {
        super(context, book, view);
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void setUserColor(int index) {

    }

    @Override
    public void setChapter(Integer chapterNo) {

    }

    @Override
    public void setMode(PuzzleMode puzzleType) {
    }

    @Override
    public void startCard(SpacedRepCard card, boolean early, PositionTrainerState oldState) {
        // These fields are set before the game is built, because toggle reads card and
        // savedState.
        this.card = card;
        this.early = early;
        this.savedState = oldState;
        try {
            // The game is published on ChessGameController before toggle takes it as the new game.
            ChessGameController.game = buildGame(card);
            toggle(ChessGameController.game);
        } catch (IllegalMoveException e) {
            // a line that cannot be played is not shown
        }
    }

    @Override
    public PositionTrainerState getState() {
        // This snapshot is what toggle restores through savedState: node, timing and attempts,
        // card, and the early flag.
        return new PositionTrainerState(playerColor,
                game.getCurNode(), reviewData, card, early);
    }

    @Override
    public void exit() {
        resetState();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void toggle(Game newGame) {
        // A session already running is not replaced; the view is asked to confirm leaving it
        // instead.
        if (isTrainerMode()) {
            view.confirmExitGame();
            return;
        }

        game = copyGame(newGame);
        if (null != savedState && null != savedState.reviewData) {
            this.reviewData = savedState.reviewData;
        } else {
            this.reviewData.setStartTime(System.currentTimeMillis());
            this.reviewData.setMoveStartTime(System.currentTimeMillis());
            this.reviewData.setMoveAttempts(new ArrayList<>());
        }
        startMode(PuzzleMode.POSITION_TRAINER);
        view.onPuzzleStarted();
        // 2 means the user plays both sides. Otherwise the value is compared with the position's
        // side to move, and 0 is announced as white.
        playerColor = card.getUserColor();
        if (isWhite(playerColor)) {
            view.setBlackAtBottom(true);
        } else {
            view.setBlackAtBottom(false);
        }

        // A saved node of 0 or no saved state starts from the first move; both games are moved so
        // they stay at the same node.
        if (null != savedState && savedState.curNode > 0) {
            game.gotoNode(savedState.curNode);
            newGame.gotoNode(savedState.curNode);
        } else {
            game.gotoStart();
        }

        // Example: playerColor 1 with white to move at the start means the line's first move is
        // the opponent's, so it is played and the game steps past it before the user moves.
        int toPlay = game.getPosition().getToPlay();
        boolean bothSides = playerColor == 2;
        if (bothSides) {
            view.showToastRes(R.string.play_both_sides, true);
        } else if (playerColor == toPlay) {
            String color = playerColor == 0 ? "white" : "black";
            view.showToast(context.getString(R.string.turn_move_color, color), true);
        } else {
            // otherwise play the next move
            view.playNextMoveDelayed();
            game.goForward();
        }
    }

    /**
     * The FEN tag is set before the moves so they are played from the card's position. The game is
     * then rewound so getNextMove yields each expected move in turn.
     */
    Game buildGame(SpacedRepCard card) throws IllegalMoveException {
        Game game = new Game();
        game.setTag("FEN", card.getFen());
        ChessGameController.playMoves(game, card.getMoves());
        game.gotoStart();
        return game;
    }

    private void onWrongMoveReset() {
        view.playPreviousMoveDelayed();
    }

    private void onTrainingComplete() {
        view.playSuccessSound();
        long trainingTime = submitReview();
        view.showToastWithGravity(R.string.well_done, true,
                Gravity.CENTER);
        new PositionTrainerEvent(book.getProductId(),
                book.getTitle(), String.valueOf(getCurrentIndex()),
                getCurrentAnswer(), book.isSample())
                .track(context,
                        reviewData.getMoveAttempts().size(),
                        trainingTime);
        resumeTraining();
    }

    private void resumeTraining() {
        resetToStart(PuzzleMode.POSITION_TRAINER);
        view.setActionBarVisible(true);
    }

    @Override
    public void onMoveMade(Move userMove) {
        // Moves made outside trainer mode are ignored.
        if (!isTrainerMode()) return;
        // record move
        reviewData.getUserMoves().add(userMove.getEngineMoveFormat());
        Move correctMove = game.getNextMove();
        MoveResult moveResult = isSameMove(userMove, correctMove) ?
                MoveResult.CORRECT : MoveResult.WRONG;
        if (moveResult == MoveResult.CORRECT) {
            reviewData.setMoveFailCount(0);
            view.clearBoardMarks();
            recordAttempt(correctMove.getEngineMoveFormat());
            // move forward in main line
            if (!game.goForward()) {
                // review is completed
                onTrainingComplete();
                return;
            }
            boolean moved = true;
            // unless one player takes both sides, the reply is played
            if (playerColor != 2) {
                moved = game.goForward();
                view.playNextMove(400);
            }
            boolean lineEnded = game.getNextMove() == null;
            if (moved && !lineEnded) return;
            // completed, show winning message with delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTrainingComplete();
                }
            }, 500);

        } else {
            // A hint appears on every second wrong try and the count starts over. Example: a first
            // miss gives a count of 1 and no hint, a second gives 2, so the hint is shown and the
            // count resets to 0.
            reviewData.setMoveFailCount(reviewData.getMoveFailCount() + 1);
            // reset
            onWrongMoveReset();
            view.refreshBoard();
            if (reviewData.getMoveFailCount() > 1) {
                showMistakeHint(userMove, correctMove, playerColor);
                reviewData.setMoveFailCount(0);
            }
            view.showToastRes(R.string.wrong_move_please_try, false);
        }
    }

    private void recordAttempt(String correctMove) {
        // Time since the previous correct move, or since the session started, in milliseconds cast
        // to int.
        int userMoveTime = (int) (System.currentTimeMillis() - reviewData.getMoveStartTime());
        MoveAttempt attempt = new MoveAttempt(reviewData.getUserMoves(),
                correctMove, userMoveTime);
        // Guards against a restored reviewData that has no attempt list.
        if (null == reviewData.getMoveAttempts()) {
            reviewData.setMoveAttempts(new ArrayList<>());
        }
        reviewData.getMoveAttempts().add(attempt);
        // Restarts the move timer and clears the tries, so the next attempt records only its own
        // time and tries.
        reviewData.setMoveStartTime(System.currentTimeMillis());
        reviewData.setUserMoves(new ArrayList<>());
    }

    private long submitReview() {
        // This local reviewData shadows the field; the field is read through this.reviewData.
        SpacedRepReviewData reviewData = new SpacedRepReviewData();
        reviewData.setCardId(card.getId());
        reviewData.setStartTime(this.reviewData.getStartTime());
        long endTime = System.currentTimeMillis();
        reviewData.setEndTime(endTime);
        reviewData.setMoveAttempts(this.reviewData.getMoveAttempts());
        reviewData.setEarly(early);
        BackendClient.submitSpacedRepReview(reviewData, new SpacedRepCallbacks.LineActionHandler() {
            @Override
            public void onLineHandled(SRLineActionResponse response) {
                // The due-lines control stays visible only when the server reports more lines due;
                // errors leave it as it was.
                boolean anyMoreReview = null != response && response.getLinesDue() > 0;
                view.setDueLinesVisible(anyMoreReview);
            }

            @Override
            public void onLineHandleError(String errorMsg) {
            }
        });
        // Returns the session's total time in milliseconds, which onTrainingComplete passes to the
        // event.
        return endTime - this.reviewData.getStartTime();
    }

    private void showMistakeHint(Move userMove, Move correctMove, int playerColor) {
        // highlight the squares of the wrong and the correct move
        int[] moveSquares = getHighlightSquares(userMove, correctMove, playerColor);
        // The two squares come from getHighlightSquares for the user's move and the correct move,
        // oriented by playerColor.
        view.markSquare(moveSquares[0], moveSquares[1]);
    }

    private void resetState() {
        // Dropping the saved state makes the next toggle start at the first move with fresh
        // timing and attempts.
        savedState = null;
        // Without the saved state, the next toggle starts at the first move with fresh timing and
        // attempts.
        resetToStart(PuzzleMode.POSITION_TRAINER);
    }
}
