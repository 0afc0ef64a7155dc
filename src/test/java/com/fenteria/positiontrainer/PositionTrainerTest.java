/*
 * Tests the position trainer of Opening Principles chapter 2 against the backend.
 * openAtTheLastMove opens the book, signs in when asked and jumps with a SetMove link; menu items
 * then add the current line, list saved lines, train one or delete one. The page's answer to the
 * child-index request is imitated by calling the WebView's JavaScript interface through
 * reflection. Saved cards are read from the server with the account token to check each result.
 */
package com.fenteria.positiontrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenteria.R;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.controller.ChessGameController;
import com.fenteria.puzzles.TrainingJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/** The position trainer on the book game of Opening Principles, chapter 2 (a Scotch). */
@RunWith(RobolectricTestRunner.class)
public class PositionTrainerTest extends TrainingJobTest {
    private static final String BOOK = "opening principles";
    /**
     * Seven moves in coordinate notation; White plays indices 0, 2, 4 and 6, Black the odd ones.
     */
    private static final String SCOTCH = "e2e4 e7e5 g1f3 b8c6 d2d4 e5d4 f3d4";

    private void openAtTheLastMove(boolean signedIn) throws Exception {
        openBook(BOOK, false, 2);
        if (signedIn) signIn();
        link("file://SetMove(0,7,0)");
    }

    /** The page's answer to the child-index request that the menu item sends to its script. */
    private void pageAnswers(int childIndex, String action) throws Exception {
        // The interface is looked up by its registered name and its method by reflection, then
        // called as the page's script would; idle lets the work it posts run.
        Object js = shadowOf((WebView) activity.findViewById(R.id.bookView)).getJavascriptInterface("javascriptinterface");
        Method answer = js.getClass().getMethod("onGotCurrentChildIndex", int.class, String.class);
        answer.setAccessible(true);
        answer.invoke(js, childIndex, action);
        idle();
    }

    private List<SpacedRepCard> lines() {
        // Reads the cards from the server with the account token, off the main thread.
        return offMain(() -> ApiClient.subscriptionApi.getSpacedRepCards(BOOK, BackendClient.accountState.getToken())
                .execute().body());
    }

    /** A line already saved on the server, due now. */
    private void savedLine() throws Exception {
        SpacedRepCard card = new SpacedRepCard();
        card.setBookId(BOOK);
        card.setChapter("2");
        card.setTitle("Scotch");
        card.setFen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        card.setEndFen("r1bqkbnr/pppp1ppp/2n5/8/3NP3/8/PPP2PPP/RNBQKB1R b KQkq - 0 4");
        card.setMoves(SCOTCH);
        // User color 0 is the side asserted in addsTheCurrentLine, the one whose moves playTheLine
        // makes.
        card.setUserColor(0);
        offMain(() -> ApiClient.subscriptionApi.submitCard(card, BackendClient.accountState.getToken()).execute());
    }

    /** Opens the list of lines and presses the train button of the first one. */
    private String trainFirstLine() {
        menu(R.id.menu_position_trainer);
        await(() -> fragment("pt_lines_dlg") != null);
        DialogFragment list = fragment("pt_lines_dlg");
        RecyclerView rows = list.getDialog().findViewById(R.id.repertoireRecyclerView);
        // Measured and laid out at 600 by 2000 so the RecyclerView binds its first row.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 2000);
        android.widget.Button train = rows.getChildAt(0).findViewById(R.id.trainNowButton);
        // The label is read before the click: train_now for a due line, train_early for one not
        // yet due.
        String label = train.getText().toString();
        train.performClick();
        idle();
        return label;
    }

    /** Plays White's moves of the line; the trainer answers with Black's. */
    private void playTheLine() {
        String[] moves = SCOTCH.split(" ");
        for (int i = 0; i < moves.length; i += 2) {
            move(moves[i]);
            // After White's move at index i, played is i + 1, and the wait for ply number played +
            // 1 lets the trainer's reply land first. For i = 0 it waits for 2; for i = 6, played
            // is 7, equal to the length, so nothing is waited for.
            int played = i + 1;
            if (played < moves.length) {
                await(() -> ChessGameController.game.getPosition().getPlyNumber() == played + 1);
            }
        }
    }

    @Test
    public void refusesToAddALineWhenLoggedOut() throws Exception {
        openAtTheLastMove(false);
        menu(R.id.menu_add_to_position_trainer);
        // Logged out, the add item shows the login_to_use_feature toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_to_use_feature),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsTheCurrentLine() throws Exception {
        openAtTheLastMove(true);
        menu(R.id.menu_add_to_position_trainer);
        // Answers as the page would with child index 3 and the add action; that index must end up
        // in the saved card.
        pageAnswers(3, "ADD_TO_POSITION_TRAINER");
        DialogFragment dialog = fragment("pos_train_dlg");
        ((EditText) dialog.getDialog().findViewById(R.id.variationNameEditText)).setText("Scotch");
        press("pos_train_dlg", DialogInterface.BUTTON_POSITIVE);
        // The begin-training dialog appearing marks the save as done.
        await(() -> fragment("dlg_begin_training") != null);
        List<SpacedRepCard> lines = lines();
        assertEquals(1, lines.size());
        assertEquals(SCOTCH, lines.get(0).getMoves());
        assertEquals(0, lines.get(0).getUserColor());
        assertEquals(3, lines.get(0).getChildIndex());
    }

    @Test
    public void trainsADueLineAndThenOneEarly() throws Exception {
        openAtTheLastMove(true);
        savedLine();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.train_now), trainFirstLine());
        playTheLine();
        long day = 24 * 60 * 60 * 1000L;
        // a line played without a mistake is due again in a day
        await(() -> lines().get(0).getDue() > System.currentTimeMillis() + day / 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.train_early), trainFirstLine());
        playTheLine();
        // Training early on the same line must push the due time beyond 1.5 days from now, so the
        // interval has grown past one day.
        await(() -> lines().get(0).getDue() > System.currentTimeMillis() + day * 3 / 2);
    }

    @Test
    public void deletesALine() throws Exception {
        openAtTheLastMove(true);
        savedLine();
        menu(R.id.menu_position_trainer);
        await(() -> fragment("pt_lines_dlg") != null);
        DialogFragment list = fragment("pt_lines_dlg");
        RecyclerView rows = list.getDialog().findViewById(R.id.repertoireRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 2000);
        rows.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        // Deleting asks for confirmation; the line goes only after OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> lines().isEmpty());
        // The open dialog's adapter is emptied too, not only the server's list.
        assertTrue(rows.getAdapter().getItemCount() == 0);
    }
}
