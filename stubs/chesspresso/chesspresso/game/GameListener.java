// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.game;

import chesspresso.move.Move;

/** Receives the moves of a game in PGN order from {@link Game#traverse}. */
public interface GameListener {
    /** plyNumber is the ply count after the move (1 for 1.e4); level is 0 on the main line. */
    void notifyMove(Move move, char[] nags, String preMoveComment, String postMoveComment, int plyNumber, int level);

    /** A variation of the given level starts; it is an alternative to the move just reported. */
    void notifyLineStart(int level);

    void notifyLineEnd(int level);
}
