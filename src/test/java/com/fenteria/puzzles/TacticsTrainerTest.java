/*
 * Drives the tactics trainer of chapter 4 of a store book end to end, using the inherited helpers
 * to open the book, drag pieces on the board and run the main looper until server answers and
 * trainer moves arrive. Each test first calls startTactics, which leaves the first of three
 * puzzles on the board. The checks read the title view, the FEN of the game held statically by
 * ChessGameController, and the puzzle history rows, which are queried off the main thread.
 */
package com.fenteria.puzzles;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.controller.ChessGameController;
import com.fenteria.db.PuzzleHistoryTable.PuzzleStatus;
import com.fenteria.db.PuzzleProgressTable.ProgressStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Tactics in chapter 4 of the store's Tactics Primer: Open file, Two rooks (Black), Back rank. */
@RunWith(RobolectricTestRunner.class)
public class TacticsTrainerTest extends TrainingJobTest {

    /**
     * Opens chapter 4 with puzzles enabled, signs in only when asked, starts the trainer from the
     * menu, accepts the info dialog and waits for the "1/3" title before any move is dragged.
     */
    private void startTactics(boolean signedIn) throws Exception {
        openBook("tactics primer", true, 4);
        if (signedIn) signIn();
        menu(R.id.menu_tactics_trainer);
        confirm("dlg_puzzle_info");
        await(() -> title().startsWith("1/3"));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvPuzzleTitle)).getText().toString();
    }

    private String position() {
        // The game is static, so this FEN also shows positions the trainer sets by itself, such as
        // a shown solution.
        return ChessGameController.game.getPosition().getFEN();
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
    }

    private List<PuzzlesHistoryEntity> history() {
        // Room refuses queries on the main thread, so the lookup goes through offMain. The tests
        // read entry 0 after acting on the first puzzle.
        return offMain(() -> new SqlitePuzzleHistoryDao(RuntimeEnvironment.getApplication()).findHistory("tactics primer", 4));
    }

    @Test
    public void startsTacticsAndSolvesAPuzzleForARating() throws Exception {
        startTactics(true);
        assertEquals("1/3 - Open file", title());
        // Black's king on a8 is boxed in by its own pawns, and the rook on b1 covers b8, so e1e8
        // along the open e-file is the solving move.
        assertEquals("k7/pp6/8/8/8/8/8/1R2R1K1 w - - 0 1", position());
        move("e1e8");
        // the server rates the solving: 1000 against a puzzle of 1000 gains 16
        await(() -> "1016".equals(((TextView) activity.findViewById(R.id.tvRating)).getText().toString()));
        assertEquals(PuzzleStatus.SOLVED, history().get(0).getStatus());
    }

    @Test
    public void failsAPuzzleAndViewsItsSolution() throws Exception {
        startTactics(true);
        move("e1e7");
        // A wrong move shows the toast and is stored as FAILED at once, before any solution is
        // asked for.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_move_please_try), ShadowToast.getTextOfLatestToast());
        assertEquals(PuzzleStatus.FAILED, history().get(0).getStatus());
        click(R.id.btnPrev);
        click(R.id.btnViewSolution);
        // The awaited FEN is the start position with e1e8 played and Black to move.
        await(() -> "k3R3/pp6/8/8/8/8/8/1R4K1 b - - 1 1".equals(position()));
    }

    @Test
    public void goesOnToTheNextUnsolvedPuzzleAndFinishesTheChapter() throws Exception {
        startTactics(false);
        click(R.id.btnViewSolution);
        await(() -> position().startsWith("k3R3/"));
        click(R.id.btnContinue);
        await(() -> title().startsWith("2/3"));
        // This puzzle is played as Black; move maps squares through the board's flipped flag.
        move("g2g1");
        await(() -> position().startsWith("6k1/pp4p1/2p5/2bp4/8/P5Pb/1P3r1P/2BRRNK1"));
        move("f2f1");
        click(R.id.btnContinue);
        // the one puzzle left unsolved is the last one, not the failed first one
        await(() -> title().startsWith("3/3 - Back rank"));
        // d1d8 solves the last puzzle, after which the chapter's progress row, read through
        // PuzzleDaoImpl off the main thread, turns DONE.
        move("d1d8");
        await(() -> offMain(() -> new PuzzleDaoImpl(RuntimeEnvironment.getApplication())
                .findByBookAndChapter("tactics primer", 4)).getStatus() == ProgressStatus.DONE);
    }

    @Test
    public void opensTheHistoryAndPicksAPuzzle() throws Exception {
        startTactics(false);
        click(R.id.btnPuzzleHistory);
        DialogFragment dialog = fragment("puzzhisfrag");
        ListView list = dialog.getDialog().findViewById(R.id.puzzlelist);
        // Item 3 of the history list opens the puzzle that the two assertions below identify as
        // "3/3 - Back rank".
        list.performItemClick(null, 3, 3);
        await(() -> "6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1".equals(position()));
        assertEquals("3/3 - Back rank", title());
    }

    @Test
    public void clearsTheHistory() throws Exception {
        startTactics(false);
        move("e1e8");
        // Waits until the history row has been written as SOLVED, so that clearing has something
        // to reset.
        await(() -> history().get(0).getStatus() == PuzzleStatus.SOLVED);
        click(R.id.btnPuzzleHistory);
        DialogFragment dialog = fragment("puzzhisfrag");
        Toolbar toolbar = dialog.getDialog().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_clear_history, 0);
        idle();
        // The confirmation is a child fragment of the history dialog, so it exists only after the
        // idle above.
        DialogFragment sure = (DialogFragment) dialog.getChildFragmentManager().findFragmentByTag("dlg_clear");
        ((AlertDialog) sure.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The entry is still there after clearing, and its status is back to PENDING.
        assertEquals(PuzzleStatus.PENDING, history().get(0).getStatus());
    }
}
