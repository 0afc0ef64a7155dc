// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.position;

/** The read-only view of a position that the app names. */
public abstract class AbstractPosition {
    public abstract String getFEN();

    public abstract int getToPlay();
}
