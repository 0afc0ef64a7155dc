// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.game;

import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;
import chesspresso.position.Position;

import java.util.List;

/**
 * A cursor over a {@link GameModel}. Several games may share one model; node numbers belong to
 * the model. {@link #getPosition()} is one live object that follows the cursor, and calling
 * doMove on it extends the game: an existing next move with the same char is followed,
 * otherwise the move is added as a new line (the main line if the node had no move yet).
 */
public class Game {
    private final GameModel model;
    private final GamePosition pos;
    private int cur;

    private final class GamePosition extends Position {
        GamePosition(Position start) {
            super(start);
        }

        @Override
        public void doMove(char m) throws IllegalMoveException {
            Position next = new Position(this);
            next.doMove(m);
            for (int child : node(cur).children) {
                if (node(child).move.getShortMoveDesc() == m) {
                    go(child);
                    return;
                }
            }
            go(model.add(cur, next));
        }

        void load(Position p) {
            copyFrom(p);
        }
    }

    public Game() {
        this(new GameModel());
    }

    public Game(GameModel model) {
        this.model = model;
        this.pos = new GamePosition(model.nodes.get(0).pos);
    }

    private GameModel.Node node(int id) {
        return model.nodes.get(id);
    }

    private void go(int id) {
        cur = id;
        pos.load(node(id).pos);
    }

    public GameModel getModel() {
        return model;
    }

    public Position getPosition() {
        return pos;
    }

    /** Sets a PGN tag. Setting "FEN" makes that the start position and drops any moves. */
    public void setTag(String name, String value) {
        if ("FEN".equals(name)) {
            model.reset(new Position(value));
            go(0);
        }
        model.tags.put(name, value);
    }

    // ---- navigation ----

    public int getCurNode() {
        return cur;
    }

    /** Moves to a node; an unknown node number leaves the game where it is. */
    public void gotoNode(int id) {
        if (id >= 0 && id < model.nodes.size()) go(id);
    }

    public void gotoStart() {
        go(0);
    }

    public boolean goBack() {
        if (cur == 0) return false;
        go(node(cur).parent);
        return true;
    }

    public boolean goForward() {
        return goForward(0);
    }

    /** Plays the given next move: 0 is the main continuation, 1.. the variations. */
    public boolean goForward(int line) {
        List<Integer> children = node(cur).children;
        if (line < 0 || line >= children.size()) return false;
        go(children.get(line));
        return true;
    }

    // ---- moves around the cursor ----

    public Move getLastMove() {
        return node(cur).move;
    }

    public boolean hasNextMove() {
        return !node(cur).children.isEmpty();
    }

    public int getNumOfNextMoves() {
        return node(cur).children.size();
    }

    public Move getNextMove() {
        return getNextMove(0);
    }

    public Move getNextMove(int line) {
        List<Integer> children = node(cur).children;
        return line >= 0 && line < children.size() ? node(children.get(line)).move : null;
    }

    public Move[] getNextMoves() {
        Move[] moves = new Move[getNumOfNextMoves()];
        for (int i = 0; i < moves.length; i++) moves[i] = getNextMove(i);
        return moves;
    }

    public char[] getNextShortMoves() {
        char[] moves = new char[getNumOfNextMoves()];
        for (int i = 0; i < moves.length; i++) moves[i] = getNextMove(i).getShortMoveDesc();
        return moves;
    }

    /** Plies on the main line from the start. */
    public int getNumOfPlies() {
        int n = 0;
        for (int id = 0; !node(id).children.isEmpty(); id = node(id).children.get(0)) n++;
        return n;
    }

    /** Moves in the whole tree, variations included. */
    public int getTotalNumOfPlies() {
        return model.nodes.size() - 1;
    }

    public int getCurrentMoveNumber() {
        return (pos.getPlyNumber() + 1) / 2;
    }

    /** True when the current position occurred at least three times on the path from the start. */
    public boolean isThreefold() {
        String key = key(node(cur).pos);
        int count = 0;
        for (int id = cur; id >= 0; id = node(id).parent) if (key.equals(key(node(id).pos))) count++;
        return count >= 3;
    }

    private static String key(Position p) {
        String fen = p.getFEN();
        return fen.substring(0, fen.lastIndexOf(' ', fen.lastIndexOf(' ') - 1));
    }

    // ---- annotations (set by PGNReader on the current node) ----

    public void addPreMoveComment(String text) {
        GameModel.Node n = node(cur);
        n.preComment = n.preComment == null ? text : n.preComment + " " + text;
    }

    public void addPostMoveComment(String text) {
        GameModel.Node n = node(cur);
        n.postComment = n.postComment == null ? text : n.postComment + " " + text;
    }

    public void addNag(int nag) {
        GameModel.Node n = node(cur);
        n.nags = (new String(n.nags) + (char) nag).toCharArray();
    }

    // ---- traversal ----

    /**
     * Reports every move in PGN order, moving this game's cursor to each reported move's node
     * (so getCurNode() inside notifyMove is that move's node). Variations (when withLines) come
     * right after the move they replace, framed by notifyLineStart/End. The cursor is restored.
     */
    public void traverse(GameListener listener, boolean withLines) {
        int saved = cur;
        walk(0, 0, listener, withLines);
        go(saved);
    }

    private void walk(int id, int level, GameListener l, boolean withLines) {
        while (!node(id).children.isEmpty()) {
            List<Integer> children = node(id).children;
            report(children.get(0), level, l);
            for (int i = 1; withLines && i < children.size(); i++) {
                l.notifyLineStart(level + 1);
                report(children.get(i), level + 1, l);
                walk(children.get(i), level + 1, l, true);
                l.notifyLineEnd(level + 1);
            }
            id = children.get(0);
        }
    }

    private void report(int id, int level, GameListener l) {
        go(id);
        GameModel.Node n = node(id);
        l.notifyMove(n.move, n.nags.clone(), n.preComment, n.postComment, n.pos.getPlyNumber(), level);
    }
}
