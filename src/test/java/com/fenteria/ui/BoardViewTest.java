/*
 * Renders and touches BoardView directly. board builds a 664 px view from a FEN, and its listener
 * records selections and move requests in events, also playing each move on the static
 * ChessGameController game. draw renders into a bitmap-backed canvas and returns the canvas
 * shadow, whose description and line history the assertions read. Tests on the start position call
 * newGame first, so the shared game matches what the board shows. Squares are given as x from 0 on
 * the a-file and y from 0 on the eighth rank, so e2 is (4,6).
 */
package com.fenteria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.fenteria.controller.ChessGameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardViewTest {
    /**
     * Eight squares of 80 take 640 px, which leaves 24 px of the 664 for the labels.
     */
    private static final int S = 80; // square size of a 664 px view (less its label border)

    /**
     * Listener calls in the order they happened, so a whole gesture can be compared as one string.
     */
    private final List<String> events = new ArrayList<>();

    private BoardView board(String fen) {
        BoardView view = new BoardView(RuntimeEnvironment.getApplication(), null);
        view.setFontIndex(2);
        view.setBoard(ChessGameController.fenToBoard(fen));
        // A fixed layout sets the size the square arithmetic needs. Without it the view would have
        // no size and the touches and centres would not map to squares.
        view.layout(0, 0, 664, 664);
        view.setListener(new BoardView.MoveListener() {
            public void onMoveRequested(int fromX, int fromY, int toX, int toY, int flags) {
                // The four coordinates are joined without separators. e2 to e4 gives "move 4644".
                events.add("move " + fromX + fromY + toX + toY);
                // as BoardController.tryMoveOnBoard turns it into squares
                int[] sq = ChessGameController.toEngineSquares(false, toX, toY, fromX, fromY);
                try {
                    // An illegal move makes makeMove throw, which is recorded as "illegal" instead
                    // of failing the test.
                    ChessGameController.makeMove(sq[0], sq[1], -1);
                } catch (Exception e) {
                    events.add("illegal");
                }
            }

            public void onSquareSelected(int x, int y) {
                events.add("select " + x + y);
            }
        });
        return view;
    }

    private static ShadowLegacyCanvas draw(BoardView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(664, 664, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Canvas drawing is recorded by the shadow, so what was drawn is read back from there and
        // not from the bitmap.
        return Shadow.extract(canvas);
    }

    private static void drag(BoardView view, float fx, float fy, float tx, float ty) {
        // All three events share down time 0. Their event times, 0, 5 and 9 ms, keep them in order
        // as one gesture.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fx, fy, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, tx, ty, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, tx, ty, 0));
    }

    @Test
    public void drawsThePiecesOfAPositionAndTheMoveArrow() {
        BoardView view = board("4k3/8/8/8/8/8/8/4K3 w - - 0 1");
        // Coordinates (1,6) to (1,4) are b2 to b4.
        view.showMove(view.board, 1, 6, 1, 4, true);
        ShadowLegacyCanvas canvas = draw(view);
        String drawn = canvas.getDescription();
        assertTrue(drawn, drawn.contains("drawable/wk"));
        assertTrue(drawn, drawn.contains("drawable/bk"));
        ShadowCanvas.LinePaintHistoryEvent arrow = canvas.getDrawnLine(0);
        // from the centre of b2 up to b4
        assertEquals(1.5f * S, arrow.startX, 0);
        assertEquals(6.5f * S, arrow.startY, 0);
        assertEquals(4.5f * S, arrow.stopY, 0);
    }

    @Test
    public void aDragBecomesAMoveOfTheGame() throws Exception {
        ChessGameController.newGame();
        BoardView view = board(ChessGameController.startFen);
        draw(view);
        // From (360, 520), the centre of e2, to (360, 360), the centre of e4.
        drag(view, 4.5f * S, 6.5f * S, 4.5f * S, 4.5f * S); // e2-e4
        // Touching e2 selects it, and the drop on e4 requests the move.
        assertEquals("[select 46, move 4644]", events.toString());
        assertEquals("1. e4", ChessGameController.getLastMoveText());
    }

    @Test
    public void aTouchNearASquaresTopLeftCornerPicksThatSquare() {
        ChessGameController.newGame();
        BoardView view = board(ChessGameController.startFen);
        draw(view);
        // x 5 is in column 0 and y 565 = 7 * 80 + 5 is in row 7, which is a1. Only down events are
        // sent, so each one produces a selection and no move.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 7 * S + 5, 0)); // a1's corner
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4 * S + 5, 6 * S + 5, 0)); // e2's
        assertEquals("[select 07, select 46]", events.toString());
    }
}
