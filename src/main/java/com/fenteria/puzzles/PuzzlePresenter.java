/*
 * Runs chapter-based chess puzzle solving on top of PuzzleModeBase. loadChapter reads local
 * progress and history on a background executor, then either reuses the static cached response or
 * asks BackendClient for the chapter's puzzles, which arrive in onPuzzlesLoaded. Each puzzle's FEN
 * and solution are formatted as PGN and parsed into the inherited game, and onMoveMade walks that
 * game to judge each played move. Solves and failures update the in-memory history list, the
 * chapter progress row and the backend, whose reply returns through onStatsLoaded. puzzleIndex,
 * difficultMode, historyEntries and the cached response are shared by all these paths, and most
 * actions expect a chapter to have been loaded first.
 */
package com.fenteria.puzzles;

import android.content.Context;
import android.view.Gravity;

import app.analytics.CrashReporter;

import chesspresso.game.Game;
import chesspresso.move.Move;
import chesspresso.pgn.PGNSyntaxError;

import com.fenteria.R;
import com.fenteria.analytics.events.PuzzleAnalyticsEvent;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Puzzle;
import com.fenteria.backend.domain.PuzzlesResponse;
import com.fenteria.backend.domain.SolvingStats;
import com.fenteria.backend.domain.UserPuzzleChapterStatus;
import com.fenteria.backend.domain.UserPuzzleStatus;
import com.fenteria.controller.ChessGameController;
import com.fenteria.db.PuzzleHistoryTable.PuzzleStatus;
import com.fenteria.db.PuzzleProgressTable.ProgressStatus;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.sync.SyncWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PuzzlePresenter extends PuzzleModeBase implements PuzzleScreenContract.Presenter, PuzzleResultCallback {
    private static final String TAG = "m";
    private final PuzzleScreenContract.PuzzleScreenView view;
    /**
     * Per-puzzle history for the current chapter, read from historyDao. List position is treated
     * as the puzzle index, and entries are changed in place so currentStatus sees new results at
     * once.
     */
    private List<PuzzlesHistoryEntity> historyEntries;
    private final PuzzleDao puzzleDao;
    private final PuzzleHistoryDao historyDao;
    private final String bookId;
    /**
     * When true, nextUnsolvedIndex only looks for FAILED or DIFFICULT entries and does not wrap.
     * skip sets it; selectPuzzle, turning the mode off, and skip with nothing to retry clear it.
     */
    private boolean difficultMode;
    private Integer chapterNo;
    /**
     * Progress row for this book and chapter. Null makes savePuzzleEntity insert a row; otherwise
     * it updates.
     */
    private PuzzleEntity savedEntity;
    /**
     * Set once the last expected move is played, so onMoveMade ignores further moves until
     * showPuzzle clears it.
     */
    private boolean puzzleSolved;
    /**
     * Indices failed in this chapter session, so each is reported only once. loadChapter renews it
     * and resetHistory empties it; an index can be added more than once.
     */
    List<Integer> failedIndices;
    private static final String FEN_FORMAT = "[FEN \"%s\"]\n\n%s";
    private final Context context;
    /**
     * Preference key set by startSession; until it is set, toggle only shows the mode info.
     */
    private static final String SHOW_KEY = "pu_in_sh";
    /**
     * Saved index and difficult mode passed to the constructor; may be null. It is applied at most
     * once, to the first chapter loaded.
     */
    private final PuzzleState oldState;
    private boolean stateUsed;
    private String rating;
    /**
     * Current puzzle. After a solve or a viewed solution it already points at the next puzzle, so
     * it can equal the puzzle count.
     */
    private int puzzleIndex;
    /**
     * Static, so it is shared by every presenter instance and outlives a recreated screen.
     * loadChapter reuses it instead of reloading for the first chapter loaded with a saved state.
     */
    private static PuzzlesResponse cachedResponse;
    /**
     * Runs chapter loading and progress saves away from the calling thread; those tasks write the
     * fields above.
     */
    ExecutorService executor = Executors.newCachedThreadPool();


    public PuzzlePresenter(PuzzleScreenContract.PuzzleScreenView view,
                           LocalBook book,
                           PuzzleDao puzzleDao,
                           SqlitePuzzleHistoryDao puzzleHistoryDao,
                           Context context,
                           PuzzleState state) {
        super(context, book, view);
        this.view = view;
        bookId = book.getProductId();
        this.puzzleDao = puzzleDao;
        historyDao = puzzleHistoryDao;
        this.context = context;
        oldState = state;
    }

    /**
     * Fills the event with the current index and answer from the base class. Each of the six
     * PuzzleEvent values maps to one send call.
     */
    private void trackEvent(PuzzleEvent event) {
        PuzzleAnalyticsEvent analyticsEvent = new PuzzleAnalyticsEvent(book.getProductId(),
                book.getTitle(),
                String.valueOf(getCurrentIndex()),
                getCurrentAnswer(),
                book.isSample());
        if (event == PuzzleEvent.PuzzleModeOn) {
            analyticsEvent.sendPuzzleModeOn(context);
        } else if (event == PuzzleEvent.PuzzleModeOff) {
            analyticsEvent.sendPuzzleModeOff(context);
        } else if (event == PuzzleEvent.ChapterPuzzlesFinished) {
            analyticsEvent.sendChapterFinished(context);
        } else if (event == PuzzleEvent.SolveDifficultPuzzles) {
            analyticsEvent.sendSolveDifficult(context);
        } else if (event == PuzzleEvent.PuzzleSelected) {
            analyticsEvent.sendPuzzleSelected(context);
        } else if (event == PuzzleEvent.SolutionViewed) {
            analyticsEvent.sendSolutionViewed(context);
        }
    }

    private void showAllPuzzlesDone() {
        view.showToastWithGravity(R.string.all_puzzles_done, true, Gravity.CENTER);
        view.setSolutionButtonVisible(false);
    }

    /**
     * The failure is submitted with IN_PROGRESS chapter status and this presenter as callback, so
     * the backend's reply lands in onStatsLoaded.
     */
    private void recordFailure() {
        view.playErrorSound();
        // a puzzle is reported as failed only once per chapter session
        if (!failedIndices.contains(puzzleIndex)) {
            PuzzleStatus status = PuzzleStatus.FAILED;
            PuzzlesHistoryEntity entry = recordHistoryEntry(status, puzzleIndex);
            UserPuzzleStatus userStatus = buildUserPuzzleStatus(entry, status);
            UserPuzzleChapterStatus chapterStatus = buildChapterStatus(ProgressStatus.IN_PROGRESS);
            // The entry is null when the index lies past the history list; the backend then gets
            // no row id.
            String entityId = entry != null ? entry.getId() : null;
            BackendClient.submitPuzzleSolving(cachedResponse.getPuzzles().get(puzzleIndex), false, userStatus, this, entityId, chapterStatus, book.isSample());
        }
        failedIndices.add(puzzleIndex);
    }

    private void onPuzzleFailed(int stringRes) {
        showMessage(stringRes);
        recordFailure();
        view.refreshBoard();
    }

    /**
     * Marks the chapter DONE only when this was the last puzzle. For example, with 10 puzzles,
     * index 9 gives 10 < 10, which is false, so it is DONE; index 3 stays IN_PROGRESS and shows
     * the move buttons.
     */
    private void onPuzzleSolved() {
        puzzleSolved = true;
        showMessage(R.string.success);
        ProgressStatus status = ProgressStatus.DONE;
        if (puzzleIndex + 1 < cachedResponse.getPuzzles().size()) {
            status = ProgressStatus.IN_PROGRESS;
            view.showMoveButtons();
            view.hideRating();
        }
        // The index is passed by value, so the increment at the end of this method does not change
        // what gets saved.
        saveStatusAsync(status, puzzleIndex);
        // a puzzle solved after a failure counts as difficult
        PuzzleStatus puzzleStatus = PuzzleStatus.SOLVED;
        if (currentStatus() == PuzzleStatus.FAILED) {
            puzzleStatus = PuzzleStatus.DIFFICULT;
        }
        // Only SOLVED and FAILED raise counters in recordHistoryEntry, so a DIFFICULT result
        // changes the status and timestamp only.
        PuzzlesHistoryEntity entry = recordHistoryEntry(puzzleStatus, puzzleIndex);
        UserPuzzleStatus userStatus = buildUserPuzzleStatus(entry, puzzleStatus);
        UserPuzzleChapterStatus chapterStatus = buildChapterStatus(status);
        Puzzle puzzle = cachedResponse.getPuzzles().get(puzzleIndex);
        String entityId = entry != null ? entry.getId() : null;
        BackendClient.submitPuzzleSolving(puzzle, true, userStatus, this, entityId, chapterStatus, book.isSample());
        // Advanced last, because both status objects above must carry the index of the puzzle just
        // solved.
        puzzleIndex = puzzleIndex + 1;
    }

    /**
     * The status is sent as an enum ordinal and decoded with ProgressStatus.values() in
     * restoreChapterStatus, so the enum's order must stay the same.
     */
    private UserPuzzleChapterStatus buildChapterStatus(ProgressStatus status) {
        UserPuzzleChapterStatus chapterStatus = new UserPuzzleChapterStatus();
        chapterStatus.setStatus(status.ordinal());
        chapterStatus.setChapterNo(chapterNo);
        chapterStatus.setLastSeenPuzzleIndex(puzzleIndex);
        return chapterStatus;
    }

    /**
     * Counts and attempt time are set only when a history entry exists. The status ordinal is
     * decoded again in saveHistoryList.
     */
    private UserPuzzleStatus buildUserPuzzleStatus(PuzzlesHistoryEntity historyEntry, PuzzleStatus status) {
        UserPuzzleStatus userStatus = new UserPuzzleStatus();
        userStatus.setPuzzleIndex(puzzleIndex);
        userStatus.setStatus(status.ordinal());
        if (historyEntry != null) {
            userStatus.setFailedCount(historyEntry.getFailed());
            userStatus.setSolvedCount(historyEntry.getSolved());
            userStatus.setLastAttemptTime(System.currentTimeMillis());
        }
        return userStatus;
    }

    /**
     * The first save inserts and then reads the row back, so savedEntity is set and later saves
     * take the update branch.
     */
    private void savePuzzleEntity(ProgressStatus status, int puzzleIndex) {
        if (savedEntity == null) {
            puzzleDao.insert(new PuzzleEntity(null, bookId, chapterNo, puzzleIndex, status));
            savedEntity = puzzleDao.findByBookAndChapter(bookId, chapterNo);
        } else {
            puzzleDao.update(new PuzzleEntity(null, bookId, chapterNo, puzzleIndex, status));
        }
    }

    /**
     * The lambda captures the parameter, not the field, so the index is fixed when the task is
     * submitted.
     */
    private void saveStatusAsync(ProgressStatus status, int puzzleIndex) {
        executor.submit(() -> {
            persistStatus(status, puzzleIndex);
        });
    }

    /**
     * Returns null and stores nothing when the index has no entry. Otherwise it updates the shared
     * entry, stamps the current time and writes it.
     */
    private PuzzlesHistoryEntity recordHistoryEntry(PuzzleStatus puzzleStatus, int puzzleIndex) {
        PuzzlesHistoryEntity entity = null;
        if (puzzleIndex < historyEntries.size()) {
            entity = historyEntries.get(puzzleIndex);
            entity.setStatus(puzzleStatus);
            if (puzzleStatus == PuzzleStatus.SOLVED) {
                entity.incrementSolved();
            } else if (puzzleStatus == PuzzleStatus.FAILED) {
                entity.incrementFailed();
            }
            long time = System.currentTimeMillis();
            entity.setTimestamp(time);
            // insert the entry, or update it if it already exists
            if (!historyDao.addHistory(entity)) {
                historyDao.updateHistory(entity, true);
            }
        }
        return entity;
    }

    /**
     * Builds one PENDING entry per server puzzle, numbered by position. It then overlays the
     * server's status by index, and counts and time only when they are positive, before replacing
     * the chapter's stored history. historyEntries is not touched here; onPuzzlesLoaded reads it
     * back afterwards.
     */
    private void saveHistoryList(List<Puzzle> puzzles, List<UserPuzzleStatus> userPuzzleStatuses) {
        List<PuzzlesHistoryEntity> savedEntries = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        int index = 0;

        for (Puzzle p : puzzles) {
            PuzzlesHistoryEntity entity = new PuzzlesHistoryEntity(bookId, chapterNo, index, PuzzleStatus.PENDING, p.getTitle(), currentTime);
            UserPuzzleStatus userStatus = findStatusForIndex(userPuzzleStatuses, index);
            if (userStatus != null) {
                // The server status is an ordinal of PuzzleStatus, the same encoding
                // buildUserPuzzleStatus sends.
                entity.setStatus(PuzzleStatus.values()[userStatus.getStatus()]);
                if (userStatus.getSolvedCount() > 0) {
                    entity.setSolved(userStatus.getSolvedCount());
                }
                if (userStatus.getFailedCount() > 0) {
                    entity.setFailed(userStatus.getFailedCount());
                }
                if (userStatus.getLastAttemptTime() > 0L) {
                    entity.setTimestamp(userStatus.getLastAttemptTime());
                }
            }
            savedEntries.add(entity);
            index++;
        }
        historyDao.replaceAll(savedEntries);
    }

    private void showPuzzleMode() {
        setPref(SHOW_KEY, true);
    }

    private void showMessage(int e) {
        view.showToastWithGravity(e, true, Gravity.CENTER);
    }

    private void startAt(int i) {
        showPuzzle(0, i);
    }

    /**
     * Does nothing until puzzles are loaded. The solution button stays hidden for a finished
     * chapter.
     */
    private void showPuzzle(int delay, int puzzleIndex) {
        puzzleSolved = false;
        if (cachedResponse != null && cachedResponse.getPuzzles() != null) {
            loadPuzzle(delay, puzzleIndex);
            startMode(PuzzleMode.TT);
            view.setHistoryButtonVisible(true);
            if (!isChapterFinished()) {
                view.setSolutionButtonVisible(true);
            }
            view.onPuzzleStarted();
        }
    }

    private void stopPuzzleMode() {
        resetToStart(PuzzleMode.TT);
        view.hideRating();
        view.showMessage(null, null);
        view.setHistoryButtonVisible(false);
        view.setSolutionButtonVisible(false);
    }

    /**
     * Adopts the server's chapter progress: it saves the last seen index and resumes one past it.
     * For example, last seen 4 gives puzzleIndex 5, replacing whatever loadChapter set.
     */
    private void restoreChapterStatus(UserPuzzleChapterStatus status) {
        if (status == null) {
            return;
        }
        ProgressStatus progressStatus = ProgressStatus.values()[status.getStatus()];
        savePuzzleEntity(progressStatus, status.getLastSeenPuzzleIndex());
        puzzleIndex = status.getLastSeenPuzzleIndex() + 1;
    }

    /**
     * PENDING for an index past the history list, such as the puzzle count after the last solve.
     */
    private PuzzleStatus currentStatus() {
        PuzzleStatus status = PuzzleStatus.PENDING;
        if (puzzleIndex < historyEntries.size()) {
            status = historyEntries.get(puzzleIndex).getStatus();
        }
        return status;
    }

    /**
     * Prefers the first FAILED entry over the first DIFFICULT one; -1 when neither exists.
     */
    private int findFailedIndex() {
        int failedIndex = findIndexOfStatus(PuzzleStatus.FAILED);
        if (failedIndex == -1) {
            failedIndex = findIndexOfStatus(PuzzleStatus.DIFFICULT);
        }
        return failedIndex;
    }

    /**
     * Searches only from start onward, with no wrap; difficult mode relies on that.
     */
    private int findDifficultFrom(int start) {
        for (int i = start; i < historyEntries.size(); i++) {
            PuzzlesHistoryEntity entity = historyEntries.get(i);
            if (entity.getStatus() == PuzzleStatus.DIFFICULT || entity.getStatus() == PuzzleStatus.FAILED) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Normal mode wraps. With statuses S,P,S,S,S and start 3, nothing unsolved lies at 3 or later,
     * so it returns 1. DIFFICULT and FAILED entries count as unsolved too.
     */
    private int nextUnsolvedIndex(int startIndex) {
        int puzzlesCount = cachedResponse.getPuzzles().size();
        int nextUnsolvedIndex;
        if (difficultMode) {
            nextUnsolvedIndex = findDifficultFrom(startIndex);
        } else {
            // wrap around to the start of the chapter
            nextUnsolvedIndex = nextNotSolvedFrom(startIndex);
            if (nextUnsolvedIndex == -1) {
                nextUnsolvedIndex = nextNotSolvedFrom(0);
            }
        }
        return nextUnsolvedIndex;
    }

    private int findIndexOfStatus(PuzzleStatus puzzleStatus) {
        int index = 0;
        for (PuzzlesHistoryEntity entity : historyEntries) {
            if (entity.getStatus() == puzzleStatus) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * -1 when every entry is SOLVED or the list is empty.
     */
    private int firstNotSolvedIndex() {
        int index = 0;
        for (PuzzlesHistoryEntity entity : historyEntries) {
            if (entity.getStatus() != PuzzleStatus.SOLVED) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private int nextNotSolvedFrom(int start) {
        for (int i = start; i < historyEntries.size(); i++) {
            PuzzlesHistoryEntity entity = historyEntries.get(i);
            if (entity.getStatus() != PuzzleStatus.SOLVED) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 for any status not listed.
     */
    private int iconForStatus(PuzzleStatus status) {
        int resId = 0;
        if (status == PuzzleStatus.PENDING) {
            resId = R.drawable.ic_pending;
        } else if (status == PuzzleStatus.SOLVED) {
            resId = R.drawable.ic_solved;
        } else if (status == PuzzleStatus.FAILED) {
            resId = R.drawable.ic_failed;
        } else if (status == PuzzleStatus.DIFFICULT) {
            resId = R.drawable.ic_difficult;
        }
        return resId;
    }

    /**
     * Matches on each status's own puzzle index, not its list position; the first match wins. A
     * null list gives null.
     */
    private UserPuzzleStatus findStatusForIndex(List<UserPuzzleStatus> statuses, int index) {
        if (statuses != null) {
            for (UserPuzzleStatus status : statuses) {
                if (index == status.getPuzzleIndex()) {
                    return status;
                }
            }
        }
        return null;
    }

    private boolean hasAnyAttempt() {
        for (PuzzlesHistoryEntity entity : historyEntries) {
            if (entity.getStatus() != PuzzleStatus.PENDING) {
                return true;
            }
        }
        return false;
    }

    private boolean hasDifficult() {
        return findFailedIndex() >= 0;
    }

    /**
     * Needs both the index past the last puzzle and no entry other than SOLVED. A single DIFFICULT
     * entry therefore keeps the chapter open.
     */
    private boolean isChapterFinished() {
        return cachedResponse != null && cachedResponse.getPuzzles() != null &&
                puzzleIndex >= cachedResponse.getPuzzles().size() && !hasUnsolved();
    }

    private boolean hasUnsolved() {
        return firstNotSolvedIndex() >= 0;
    }

    private boolean hasPuzzles() {
        return cachedResponse != null && cachedResponse.getPuzzles() != null && cachedResponse.getPuzzles().size() > 0;
    }

    private void persistStatus(ProgressStatus progressStatus, int puzzleIndex) {
        savePuzzleEntity(progressStatus, puzzleIndex);
    }

    /**
     * Out-of-range indices fall back to the first unsolved puzzle. For example, with 10 puzzles, i
     * = 10 and puzzle 3 unsolved, puzzle 3 is shown. If all are solved, i stays at 10 and nothing
     * is loaded.
     */
    private void loadPuzzle(int delay, int i) {
        try {
            int puzzleSize = cachedResponse.getPuzzles().size();
            // past the last puzzle, go back to the first unsolved one
            if (i >= puzzleSize) {
                int nextIndex = firstNotSolvedIndex();
                if (nextIndex > -1) {
                    i = nextIndex;
                }
            }
            if (i < puzzleSize) {
                puzzleIndex = i;
                Puzzle currentPuzzle = cachedResponse.getPuzzles().get(i);
                String pgn = buildPgn(currentPuzzle.getFen(), currentPuzzle.getSolution());
                game = ChessGameController.parsePgn(pgn);
                // The parsed game holds the whole solution. Rewinding lets onMoveMade compare each
                // played move against the next expected one.
                game.gotoStart();
                view.showPuzzle(pgn, delay);
                String sideToPlay = ChessGameController.getSideToPlay(game);
                String message = context.getString(R.string.best_move_for_white_black, sideToPlay);
                // Counts from one, so index 3 of 10 reads "4/10", followed by the title.
                String position = (i + 1) + "/" + puzzleSize;
                position = position + " - " + currentPuzzle.getTitle();
                view.showMessage(position, message);
            }
        } catch (PGNSyntaxError | IOException e) {
            // a puzzle that cannot be parsed is not shown, and no earlier game stays loaded for it
            game = null;
        }
    }

    private void jumpTo(int newIndex) {
        puzzleIndex = newIndex;
        showPuzzle(500, puzzleIndex);
    }

    /**
     * Without the trainer, it offers the GTM mode instead and loads nothing. Chapters of 1 or
     * below also return before anything is reset.
     */
    private void loadChapter(Integer chapter) {
        if (!isTrainerAvailable()) {
            view.setModeMenuVisible(true, PuzzleMode.GTM);
            return;
        } else if (chapter != null && chapter <= 1) {
            return;
        }
        puzzleIndex = 0;
        failedIndices = new ArrayList<>();
        chapterNo = chapter;
        if (chapter != null) {
            // A saved state belongs to the first chapter loaded, so later chapters start without it.
            final PuzzleState state = stateUsed ? null : oldState;
            stateUsed = true;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor, so these field writes happen off the caller's thread.
                    savedEntity = puzzleDao.findByBookAndChapter(bookId, chapter);
                    if (savedEntity != null) {
                        // The saved state is used only when a progress row exists. Without a row,
                        // puzzleIndex stays 0.
                        if (state != null) {
                            puzzleIndex = state.puzzleIndex;
                            difficultMode = state.isDifficultPuzzlesMode;
                            CrashReporter.logMessage("PP lp oldstate: " + puzzleIndex + " diffmode: " + difficultMode);
                        } else {
                            puzzleIndex = savedEntity.getLastPuzzleIndex() + 1;
                            CrashReporter.logMessage("PP lp: " + puzzleIndex);
                        }
                    } else {
                        CrashReporter.logMessage("PP lp null entity");
                    }
                    historyEntries = historyDao.findHistory(bookId, chapter);
                    // With a saved state and puzzles already cached, the request is skipped and
                    // the cached response is handled as if it had just arrived.
                    if (state != null && cachedResponse != null && cachedResponse.getPuzzles() != null) {
                        onPuzzlesLoaded(cachedResponse);
                    } else {
                        BackendClient.loadPuzzles(bookId, chapter, book.isSample(), PuzzlePresenter.this);
                    }
                }
            });
        }
    }

    /**
     * Viewing the answer counts as a failure. The failure is recorded before the index moves on,
     * so it is charged to this puzzle. The game then steps one move and the view plays it.
     */
    @Override
    public void viewSolution() {
        if (puzzleIndex < cachedResponse.getPuzzles().size()) {
            view.setSolutionButtonVisible(false);
            onPuzzleFailed(R.string.puzzle_failed);
            view.showMoveButtons();
            view.hideRating();
            puzzleIndex = puzzleIndex + 1;
            if (game != null && game.goForward()) {
                view.playNextMoveDelayed();
            }
            trackEvent(PuzzleEvent.SolutionViewed);
        }
    }

    /**
     * Sets the preference before toggling, so toggle switches the mode instead of only showing the
     * mode info.
     */
    @Override
    public void startSession() {
        showPuzzleMode();
        toggle(game);
    }

    /**
     * Callback for the solving submissions above. A rating of 1523.6 becomes "1524". A non-null
     * rowId marks that history row as synced.
     */
    @Override
    public void onStatsLoaded(SolvingStats stats, String rowId) {
        if (stats != null && stats.getStats() != null) {
            rating = String.valueOf(Math.round(stats.getStats().getRating()));
            view.showRating(rating);
        }
        if (rowId != null) {
            historyDao.markSynced(rowId);
        }
    }

    /**
     * Numbers entries from 1 for display; the two flags tell the view whether retrying and
     * resetting make sense.
     */
    @Override
    public void showHistory() {
        ArrayList<PuzzleHistory> puzzleHistory = new ArrayList<>();
        int i = 1;
        for (PuzzlesHistoryEntity p : historyEntries) {
            int id = iconForStatus(p.getStatus());
            puzzleHistory.add(new PuzzleHistory(i++, p.getTitle(), p.getStatus(), id));
        }
        view.showPuzzleHistory(puzzleHistory, hasDifficult(), hasAnyAttempt());
    }

    /**
     * Switches puzzle mode on or off for the given game, based on whether tactics mode is active.
     */
    @Override
    public void toggle(Game game) {
        this.game = game;
        // The flag is only set in startSession, so before that this only preselects the mode.
        if (!isPrefEnabled(SHOW_KEY)) {
            view.showModeInfo(PuzzleMode.TT);
        } else if (!isTacticsMode()) {
            boolean isChapterFinished = isChapterFinished();
            if (isChapterFinished) {
                // startAt still runs, but loadPuzzle shows nothing when every puzzle is solved.
                showAllPuzzlesDone();
            }
            startAt(puzzleIndex);
            // The "started" message is skipped when resuming from a saved state.
            if (oldState == null && !isChapterFinished) {
                showMessage(R.string.puzzle_mode_started);
            }
            trackEvent(PuzzleEvent.PuzzleModeOn);
        } else {
            difficultMode = false;
            stopPuzzleMode();
            showMessage(R.string.puzzle_mode_stopped);
            trackEvent(PuzzleEvent.PuzzleModeOff);
        }
    }

    /**
     * Locale.US keeps formatting independent of the device locale. A FEN f and moves "1. e4" give
     * a FEN tag line, a blank line, then "1. e4".
     */
    String buildPgn(String fen, String pgn) {
        return String.format(Locale.US, FEN_FORMAT, fen, pgn);
    }

    @Override
    public void setUserColor(int userColor) {
    }

    /**
     * Searches the whole chapter for FAILED or DIFFICULT puzzles. If none is found it shows a
     * notice and drops difficult mode; the event is tracked either way.
     */
    @Override
    public void skip() {
        difficultMode = true;
        int failedIndex = nextUnsolvedIndex(0);
        if (failedIndex >= 0) {
            jumpTo(failedIndex);
        } else {
            view.showToastRes(R.string.no_more_difficult_puzzles, true);
            difficultMode = false;
        }
        trackEvent(PuzzleEvent.SolveDifficultPuzzles);
    }

    /**
     * Searches from the current index, which already points past a just-solved puzzle. In
     * difficult mode with nothing ahead, the notice depends on whether retryable puzzles remain
     * earlier in the chapter.
     */
    @Override
    public void continuePuzzles() {
        int failedIndex = nextUnsolvedIndex(puzzleIndex);
        if (failedIndex >= 0) {
            puzzleIndex = failedIndex;
        }
        if (difficultMode && failedIndex == -1) {
            if (hasDifficult()) {
                view.showToastRes(R.string.try_difficult_puzzles_again, true);
            } else {
                view.showToastRes(R.string.difficult_puzzles_solved, true);
            }
        } else {
            if (!isChapterFinished()) {
                startAt(puzzleIndex);
                if (rating != null) {
                    view.showRating(rating);
                }
            } else {
                showAllPuzzlesDone();
                trackEvent(PuzzleEvent.ChapterPuzzlesFinished);
            }
        }
    }

    @Override
    public void setChapter(Integer i) {
        loadChapter(i);
    }

    @Override
    public void setMode(PuzzleMode puzzleMode) {
        hideMovedTip(puzzleMode);
    }

    /**
     * Stores the response in the shared static field first, since hasPuzzles and later lookups
     * read it from there.
     */
    @Override
    public void onPuzzlesLoaded(PuzzlesResponse puzzlesResponse) {
        List<Puzzle> puzzles = puzzlesResponse.getPuzzles();
        CrashReporter.logMessage("PP oGP " + puzzles.size() + " isOn " + isTacticsMode() + " idx: " + puzzleIndex);
        cachedResponse = puzzlesResponse;
        if (hasPuzzles()) {
            view.setModeMenuVisible(true, PuzzleMode.TT);
            saveHistoryList(puzzles, puzzlesResponse.getPuzzleStatus());
            restoreChapterStatus(puzzlesResponse.getChapterStatus());
            // Read back because saveHistoryList replaced the stored rows without updating this
            // list.
            historyEntries = historyDao.findHistory(bookId, chapterNo);
            if (isTacticsMode()) {
                // Shown after the history is re-read and the chapter status is restored, so the
                // puzzle shown matches puzzleIndex.
                startAt(puzzleIndex);
            }
        } else {
            view.setModeMenuVisible(false, PuzzleMode.TT);
        }
    }

    /**
     * A manual pick leaves difficult mode, so continuing afterwards scans all unsolved puzzles.
     */
    @Override
    public void selectPuzzle(int newIndex) {
        difficultMode = false;
        jumpTo(newIndex);
        trackEvent(PuzzleEvent.PuzzleSelected);
    }

    /**
     * Only the status of the in-memory entries is reset. Stored rows are deleted and a sync is
     * requested before the view is refreshed.
     */
    @Override
    public void resetHistory() {
        for (PuzzlesHistoryEntity history : historyEntries) {
            history.setStatus(PuzzleStatus.PENDING);
        }
        failedIndices.clear();
        historyDao.deleteHistory(bookId, chapterNo);
        SyncWorker.syncPuzzleHistory(context);
        showHistory();
    }

    /**
     * Captures the two values loadChapter restores from a saved state.
     */
    @Override
    public PuzzleStateType getState() {
        return new PuzzleState(puzzleIndex, difficultMode);
    }

    @Override
    public void exit() {
    }

    /**
     * Compares the played move with each expected next move. nMoves ends as the position of the
     * match, so if the expected moves are [A, B] and B is played, the game follows the second
     * line. A matched move then steps to the reply: the view plays it if one exists, and otherwise
     * the puzzle is solved.
     */
    @Override
    public void onMoveMade(Move move) {
        if (isTacticsMode() && !puzzleSolved) {
            boolean match = false;
            if (game != null) {
                Move[] nextMoves = game.getNextMoves();
                // index of the played move among the expected next moves
                int nMoves = 0;
                for (Move m : nextMoves) {
                    match = isSameMove(move, m);
                    if (match) {
                        break;
                    }
                    nMoves++;
                }
                game.goForward(nMoves);
                if (match) {
                    if (game.goForward()) {
                        view.playNextMoveDelayed();
                    } else {
                        onPuzzleSolved();
                        view.playSuccessSound();
                    }
                } else {
                    onPuzzleFailed(R.string.wrong_move_please_try);
                }
            } else {
                view.showToastRes(R.string.no_game_loaded, false);
            }
        }
    }

    /**
     * Events trackEvent turns into analytics calls.
     */
    enum PuzzleEvent {
        PuzzleModeOn,
        PuzzleModeOff,
        ChapterPuzzlesFinished,
        SolveDifficultPuzzles,
        PuzzleSelected,
        SolutionViewed,
    }
}
