package com.fenteria.guessthemove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.book.BookDatabase;
import com.fenteria.controller.ChessGameController;
import com.fenteria.puzzles.TrainingJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Guess the move on the book game of Opening Principles, chapter 4, judged by the real engine. */
@RunWith(RobolectricTestRunner.class)
public class GuessTheMoveTest extends TrainingJobTest {

    /** Waits until the engine's evaluation has come back. */
    private void engineDone() {
        await(() -> activity.findViewById(R.id.engineProgressBar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void guessesTheMovesOfAGameToItsScorecard() throws Exception {
        openBook("opening principles", false, 4);
        // the book's game 0 after 1. e4 e5 2. Qh5 Nc6 3. Bc4 g6
        link("file://SetMove(0,6,0)");
        menu(R.id.menu_gtm);
        confirm("dlg_gtm_info");
        DialogFragment side = fragment("dlg_choose_side");
        side.getDialog().findViewById(R.id.btnChooseWhite).performClick();
        engineDone();
        // not the book move, and the engine finds it loses the queen
        move("h5g6");
        engineDone();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_move_please_try),
                ShadowToast.getTextOfLatestToast());
        await(() -> ChessGameController.game.getPosition().getFEN().startsWith("r1bqkbnr/pppp1p1p/2n3p1/4p2Q/"));
        move("h5f3");
        engineDone();
        await(() -> ChessGameController.game.getLastMove().getSAN().equals("Nf6"));
        move("g1e2");
        engineDone();
        DialogFragment scorecard = fragment("dlg_gtm_over");
        assertEquals("Correct: 2", ((TextView) scorecard.getDialog().findViewById(R.id.tvCorrect)).getText().toString());
        assertEquals("Attempts: 3", ((TextView) scorecard.getDialog().findViewById(R.id.tvAttempts)).getText().toString());
        await(() -> offMain(() -> BookDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getGuessTheMoveDao().findByBookId("opening principles")) != null);
        // closing the scorecard ends the mode, and with it the menu's stop item
        assertTrue(stopItemShown());
        press("dlg_gtm_over", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(stopItemShown());
    }
}
