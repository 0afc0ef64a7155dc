package com.fenteria.util;

/**
 * Board arrays hold 64 squares, index y*8+x from the top left as drawn; a piece is 10 + value for
 * white and 20 + value for black, with values P1 N2 B3 R4 Q5 K6.
 */
public class BoardUtils {

    public static boolean isDigitChar(char c) {
        return c >= '0' && c <= '9';
    }

    /** The value of a FEN piece letter of either colour, or -1. */
    public static int pieceValue(char c) {
        switch (Character.toLowerCase(c)) {
            case 'p':
                return 1;
            case 'n':
                return 2;
            case 'b':
                return 3;
            case 'r':
                return 4;
            case 'q':
                return 5;
            case 'k':
                return 6;
            default:
                return -1;
        }
    }

    /**
     * True when a pawn goes from (fromX, fromY) to the far rank: the top row for white, the bottom
     * row for black, the other way round on a flipped board.
     */
    public static boolean isPawnPromotion(int fromX, int fromY, int toX, int toY, byte[] board, boolean flipped) {
        int piece = board[fromY * 8 + fromX];
        if (piece != 11 && piece != 21) {
            return false;
        }
        boolean movesUp = (piece == 11) != flipped;
        return toY == (movesUp ? 0 : 7);
    }
}
