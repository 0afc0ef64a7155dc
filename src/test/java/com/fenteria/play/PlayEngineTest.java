/*
 * Plays the engine from a book position. playWhite opens Tactics Primer chapter 2, jumps to a game
 * through a SetMove link, checks the board's FEN, starts play against the engine as White and
 * idles. One test plays to a finished game, which must end as insufficient material; the other
 * stops the game through the menu. Book opening, moves, menus and dialogs go through
 * TrainingJobTest helpers.
 */
package com.fenteria.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.controller.ChessGameController;
import com.fenteria.puzzles.TrainingJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playing the real engine from a position of Tactics Primer, chapter 2 (game 1: a knight fork). */
@RunWith(RobolectricTestRunner.class)
public class PlayEngineTest extends TrainingJobTest {

    private void playWhite() throws Exception {
        openBook("tactics primer", true, 2);
        link("file://SetMove(1,0,0)");
        // Confirms the link put the board on the expected position, so a wrong jump fails here
        // rather than during play.
        assertEquals("r3k3/8/8/1N6/8/8/8/4K3 w - - 0 1", ChessGameController.game.getPosition().getFEN());
        menu(R.id.menu_play_vs_ai);
        DialogFragment side = fragment("dlg_choose_side");
        side.getDialog().findViewById(R.id.btnChooseWhite).performClick();
        idle();
    }

    @Test
    public void playsTheEngineToAFinishedGame() throws Exception {
        playWhite();
        move("b5c7");
        // the engine answers the check
        await(() -> ChessGameController.game.getPosition().getToPlay() == 0);
        move("c7a8");
        // The game-over dialog uses the dlg_gtm_exit tag, and its message must be the
        // insufficient_material text.
        await(() -> fragment("dlg_gtm_exit") != null);
        DialogFragment over = fragment("dlg_gtm_exit");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.insufficient_material),
                ((TextView) over.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void stopsAGame() throws Exception {
        playWhite();
        assertTrue(stopItemShown());
        menu(R.id.menu_stop_play);
        // Stopping asks for confirmation; the stop item is gone only after it.
        confirm("dlg_gtm_exit");
        assertFalse(stopItemShown());
    }
}
