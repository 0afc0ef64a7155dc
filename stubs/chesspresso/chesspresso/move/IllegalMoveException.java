// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.move;

public class IllegalMoveException extends Exception {
    public IllegalMoveException(char move) {
        super("Illegal move " + Move.getEngineMoveFormat(move));
    }

    public IllegalMoveException(String message) {
        super(message);
    }
}
