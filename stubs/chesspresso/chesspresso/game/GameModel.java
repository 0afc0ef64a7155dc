// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.game;

import chesspresso.move.Move;
import chesspresso.position.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tags plus the move tree. A node's number is its index in {@code nodes}: 0 is the start
 * position, every added move gets the next free number (so a parsed PGN is numbered in reading
 * order). Child 0 of a node is its main continuation, further children are variations.
 */
public class GameModel {
    static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    static final class Node {
        final int parent;
        final Move move;
        /** The position after the move; never handed out, only copied. */
        final Position pos;
        final List<Integer> children = new ArrayList<>();
        String preComment, postComment;
        char[] nags = new char[0];

        Node(int parent, Move move, Position pos) {
            this.parent = parent;
            this.move = move;
            this.pos = pos;
        }
    }

    final List<Node> nodes = new ArrayList<>();
    final Map<String, String> tags = new LinkedHashMap<>();

    GameModel() {
        reset(new Position(START_FEN));
    }

    void reset(Position start) {
        nodes.clear();
        nodes.add(new Node(-1, null, start));
    }

    int add(int parent, Position after) {
        nodes.add(new Node(parent, after.getLastMove(), after));
        nodes.get(parent).children.add(nodes.size() - 1);
        return nodes.size() - 1;
    }

    /** The PGN tags in the order they were set (read by PGNWriter). */
    public Map<String, String> getTags() {
        return Collections.unmodifiableMap(tags);
    }
}
