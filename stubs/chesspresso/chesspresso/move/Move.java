// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.move;

/**
 * A move as a char: bit 15 set for every real move, bits 0-5 from-square, bits 6-11 to-square,
 * bits 12-14 promotion piece (0 none, 1 knight, 2 bishop, 3 rook, 4 queen). Squares are
 * rank*8+file (a1 = 0, h8 = 63). ILLEGAL_MOVE (1) and NULL_MOVE (0) lack bit 15.
 */
public class Move {
    public static final char ILLEGAL_MOVE = 1;
    public static final char NULL_MOVE = 0;

    private final char move;
    private final String san;

    /** Built by Position with the SAN it computed for the move. */
    public Move(char move, String san) {
        this.move = move;
        this.san = san;
    }

    public static int getFromSqi(char m) {
        return m & 63;
    }

    public static int getToSqi(char m) {
        return m >> 6 & 63;
    }

    public static boolean isPromotion(char m) {
        return isValid(m) && (m >> 12 & 7) != 0;
    }

    public static boolean isValid(char m) {
        return (m & 0x8000) != 0;
    }

    /** UCI text such as "e2e4" or "e7e8q"; "0000" for anything that is not a real move. */
    public static String getEngineMoveFormat(char m) {
        if (!isValid(m)) return "0000";
        String s = square(getFromSqi(m)) + square(getToSqi(m));
        int promo = m >> 12 & 7;
        return promo == 0 ? s : s + "nbrq".charAt(promo - 1);
    }

    private static String square(int sqi) {
        return "" + (char) ('a' + sqi % 8) + (char) ('1' + sqi / 8);
    }

    public int getFromSqi() {
        return getFromSqi(move);
    }

    public int getToSqi() {
        return getToSqi(move);
    }

    public char getShortMoveDesc() {
        return move;
    }

    public boolean isNullMove() {
        return move == NULL_MOVE;
    }

    public String getEngineMoveFormat() {
        return getEngineMoveFormat(move);
    }

    public String getSAN() {
        return san;
    }

    @Override
    public String toString() {
        return san;
    }
}
