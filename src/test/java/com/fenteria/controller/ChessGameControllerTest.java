/*
 * Tests ChessGameController's static game state. This covers loading PGN text, including page
 * games built from a FEN tag, and jumping to a node by the move and line numbers that page links
 * carry. It also covers stepping through moves, choosing variations, entering moves by square
 * index with legality and promotion checks, and writing the PGN back. Each test loads a game
 * first, because the controller keeps one shared game in static fields. makeMove numbers squares
 * as rank times 8 plus file, so a1 is 0, e2 is 12 and e8 is 60.
 */
package com.fenteria.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import chesspresso.move.IllegalMoveException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChessGameControllerTest {
    private static final String PGN = "[Event \"t\"]\n\n1. e4 e5 {main} (1... c5 2. Nf3 d6) 2. Nf3 Nc6 *";

    /** What BoardController.gotoMove does with a page link's m<move>v<line>. */
    private static void gotoMove(int move, int line) {
        // Looks up the node id for the (move, line) key in nodeIdByKey and moves the game cursor
        // there.
        ChessGameController.game.gotoNode(ChessGameController.nodeIdByKey.get(new ChessGameController.NodeKey(move, line)));
    }

    /**
     * Builds a PGN whose only tag is the FEN, so the moves start from that position; firstPly is
     * the ply the first move text counts as.
     */
    private static void load(String fen, String moves, int firstPly) throws Exception {
        // as BoardController.loadGame builds a page game
        ChessGameController.loadGame("[FEN \"" + fen + "\"]\n\n" + moves, firstPly);
    }

    private static void expectIllegal(int from, int to, int piece) {
        // fail sits inside the try, so an accepted move fails the test while IllegalMoveException
        // passes quietly.
        try {
            ChessGameController.makeMove(from, to, piece);
            fail("move accepted");
        } catch (IllegalMoveException expected) {
        }
    }

    @Test
    public void pgnWithVariationsLoadsAndGoesToAMoveOfALine() throws Exception {
        ChessGameController.loadGame(PGN, 1);
        gotoMove(4, 1);
        assertEquals("rnbqkbnr/pp2pppp/3p4/2p5/4P3/5N2/PPPP1PPP/RNBQKB1R w KQkq - 0 3",
                ChessGameController.game.getPosition().getFEN());
        assertEquals("m4v1", ChessGameController.getCurrentNodeKey());
    }

    @Test
    public void pageGameLoadsFromItsFenAndMoveText() throws Exception {
        // the text starts at "4." (ply 7), as parseMoveNumber counts it
        load("r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4",
                "4. Ng5 d5 (4... Bc5 5. Nxf7) 5. exd5 Na5", 7);
        gotoMove(9, 1);
        assertEquals("5. Nxf7", ChessGameController.getLastMoveText());
        gotoMove(10, 0);
        assertEquals("5... Na5", ChessGameController.getLastMoveText());
    }

    @Test
    public void stepsForwardAndBack() throws Exception {
        ChessGameController.loadGame(PGN, 1);
        // Two steps forward reach 1... e5; the last-move text follows the game cursor.
        ChessGameController.game.goForward();
        ChessGameController.game.goForward();
        assertEquals("1... e5", ChessGameController.getLastMoveText());
        ChessGameController.game.goBack();
        assertEquals("1. e4", ChessGameController.getLastMoveText());
        ChessGameController.game.goBack();
        // At the start goBack returns false, and with no last move the text is empty.
        assertFalse(ChessGameController.game.goBack());
        assertEquals("", ChessGameController.getLastMoveText());
    }

    @Test
    public void choosesAVariation() throws Exception {
        ChessGameController.loadGame(PGN, 1);
        // With the single continuation 1. e4 this gives null. After 1. e4 it lists the main move
        // first and then the variation.
        assertNull(ChessGameController.getNextMoveTexts());
        ChessGameController.game.goForward();
        assertArrayEquals(new String[] {"1... e5", "1... c5"}, ChessGameController.getNextMoveTexts());
        // goForward(1) takes the second continuation, the c5 variation.
        ChessGameController.game.goForward(1);
        assertEquals("1... c5", ChessGameController.getLastMoveText());
    }

    @Test
    public void legalMoveFollowsTheGameOrStartsALineAndIllegalIsRefused() throws Exception {
        ChessGameController.loadGame(PGN, 1);
        ChessGameController.makeMove(12, 28, -1); // e2e4, the game's move
        assertEquals("m1v0", ChessGameController.getCurrentNodeKey());
        expectIllegal(60, 52, -1); // Ke8-e7 onto its own pawn
        ChessGameController.makeMove(51, 35, -1); // d7d5, new
        assertEquals("1... d5", ChessGameController.getLastMoveText());
        ChessGameController.game.goBack();
        // Back after 1. e4 there are now three replies, e5, c5 and the new d5, and the PGN writes
        // d5 as a further variation.
        assertEquals(3, ChessGameController.game.getNumOfNextMoves());
        assertTrue(ChessGameController.getPgn().contains("(1... d5)"));
    }

    @Test
    public void promotionWaitsForThePiece() throws Exception {
        load("8/4P3/8/8/8/8/k7/4K3 w - - 0 1", "", 1);
        // With -1 a pawn reaching the last rank is refused until a piece is chosen. As the move
        // texts show, 3 gives a knight and 0 a queen.
        expectIllegal(52, 60, -1); // no piece chosen yet
        ChessGameController.makeMove(52, 60, 3);
        assertEquals("1. e8=N", ChessGameController.getLastMoveText());
        // Going back restores the position before the promotion, so a second promotion can be
        // tried from it.
        ChessGameController.game.goBack();
        ChessGameController.makeMove(52, 60, 0);
        assertEquals("1. e8=Q", ChessGameController.getLastMoveText());
    }

    @Test
    public void mateAndStalemateSetTheResult() throws Exception {
        load("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", "", 1);
        // Square 0 is a1 and 56 is a8: Ra8 mates, and the result tag becomes 1-0.
        ChessGameController.makeMove(0, 56, -1);
        assertTrue(ChessGameController.game.getPosition().isMate());
        assertTrue(ChessGameController.getPgn().contains("[Result \"1-0\"]"));
        load("7k/8/8/6Q1/8/8/8/K7 w - - 0 1", "", 1);
        // Square 38 is g5 and 46 is g6. Qg6 leaves the king on h8 with no legal move and not in
        // check, so the stalemate gives 1/2-1/2.
        ChessGameController.makeMove(38, 46, -1);
        assertTrue(ChessGameController.getPgn().contains("[Result \"1/2-1/2\"]"));
    }

    @Test
    public void pgnIsWrittenBackAndSaved() throws Exception {
        ChessGameController.loadGame(PGN, 1);
        String pgn = ChessGameController.getPgn();
        // The PGN written back keeps the move text, comment and variation as they were loaded.
        assertTrue(pgn, pgn.contains("1. e4 e5 {main} (1... c5 2. Nf3 d6) 2. Nf3 Nc6 *"));
        ChessGameController.loadGame(pgn, 1);
        // Loading the written PGN again must round-trip unchanged, and saveGame returns and stores
        // that same text for getSavedGame.
        assertEquals(pgn, ChessGameController.saveGame(RuntimeEnvironment.getApplication(), "b1"));
        assertEquals(pgn, ChessGameController.getSavedGame(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fenOfTheCurrentPositionAndItsBoard() throws Exception {
        ChessGameController.loadGame("1. e4 Nf6 2. e5 d5 *", 1);
        gotoMove(4, 0);
        String fen = ChessGameController.game.getPosition().getFEN();
        assertEquals("rnbqkb1r/ppp1pppp/5n2/3pP3/8/8/PPPP1PPP/RNBQKBNR w KQkq d6 0 3", fen);
        byte[] board = ChessGameController.fenToBoard(fen); // row 0 = rank 8; 1x white, 2x black
        // Unlike makeMove's squares, this board starts at rank 8, so d5 is row 3, file 3, index
        // 27. By these values the tens digit is the side and the units digit the piece: pawn 1,
        // knight 2, king 6.
        assertEquals(21, board[3 * 8 + 3]); // black pawn d5
        assertEquals(11, board[3 * 8 + 4]); // white pawn e5
        assertEquals(22, board[2 * 8 + 5]); // black knight f6
        assertEquals(0, board[4 * 8 + 4]); // e4 empty
        assertEquals(16, board[7 * 8 + 4]); // white king e1
    }
}
