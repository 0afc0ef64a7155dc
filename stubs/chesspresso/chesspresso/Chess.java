// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso;

/** Side constants used by the app. */
public final class Chess {
    public static final int WHITE = 0, BLACK = 1;

    private Chess() {
    }
}
