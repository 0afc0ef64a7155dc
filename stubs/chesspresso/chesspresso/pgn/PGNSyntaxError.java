// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.pgn;

/** A PGN text that cannot be read (bad tag, illegal or unknown move, bad FEN, unbalanced lines). */
public class PGNSyntaxError extends Exception {
    public PGNSyntaxError(String message) {
        super(message);
    }
}
