// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.pgn;

import chesspresso.game.Game;
import chesspresso.move.Move;
import chesspresso.position.Position;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Reads PGN games (UTF-8): tags, SAN moves (move numbers optional), variations, {} and ;
 * comments, $n NAGs and !? suffixes, results. Each parseGame call returns the next game.
 */
public class PGNReader {
    private static final List<String> SUFFIXES = Arrays.asList("!", "?", "!!", "??", "!?", "?!");
    private final InputStream in;
    private final String name;
    private String text;
    private int i;

    public PGNReader(InputStream in, String name) {
        this.in = in;
        this.name = name == null ? "PGN" : name;
    }

    /** The next game, or null when the input holds no more games. */
    public Game parseGame() throws PGNSyntaxError, IOException {
        if (text == null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
        skipSpace();
        if (i >= text.length()) return null;
        Game game = new Game();
        try {
            while (skipSpace() && text.charAt(i) == '[') readTag(game);
            readMoves(game);
        } catch (IllegalArgumentException e) {
            throw error(e.getMessage());
        }
        game.gotoStart();
        return game;
    }

    private void readTag(Game game) throws PGNSyntaxError {
        int end = text.indexOf(']', i);
        int q = text.indexOf('"', i);
        if (end < 0 || q < 0 || q > end) throw error("bad tag");
        String tag = text.substring(i + 1, q).trim();
        StringBuilder value = new StringBuilder();
        for (i = q + 1; i < text.length() && text.charAt(i) != '"'; i++) {
            if (text.charAt(i) == '\\' && i + 1 < text.length()) i++;
            value.append(text.charAt(i));
        }
        end = text.indexOf(']', i);
        if (end < 0) throw error("bad tag");
        i = end + 1;
        game.setTag(tag, value.toString());
    }

    private void readMoves(Game game) throws PGNSyntaxError {
        Deque<Integer> lines = new ArrayDeque<>();
        boolean lineStart = true;
        String pre = null;
        while (skipSpace()) {
            char c = text.charAt(i);
            if (c == '[' && lines.isEmpty()) break; // next game without a result token
            if (c == '{' || c == ';') {
                int end = c == '{' ? text.indexOf('}', i) : text.indexOf('\n', i);
                if (end < 0) end = text.length();
                String comment = text.substring(i + 1, end).trim().replaceAll("\\s+", " ");
                i = end + 1;
                if (comment.isEmpty()) continue;
                if (lineStart) pre = pre == null ? comment : pre + " " + comment;
                else game.addPostMoveComment(comment);
            } else if (c == '(') {
                i++;
                int resume = game.getCurNode();
                if (lineStart || !game.goBack()) throw error("variation without a move");
                lines.push(resume);
                lineStart = true;
            } else if (c == ')') {
                i++;
                if (lines.isEmpty()) throw error("unbalanced ')'");
                game.gotoNode(lines.pop());
                lineStart = false;
                pre = null;
            } else {
                String token = readToken();
                if (token.matches("1-0|0-1|1/2-1/2|\\*")) {
                    if (!lines.isEmpty()) throw error("unclosed variation");
                    if (!game.getModel().getTags().containsKey("Result")) game.setTag("Result", token);
                    return;
                }
                if (token.startsWith("$")) {
                    game.addNag(Integer.parseInt(token.substring(1)));
                    continue;
                }
                token = token.replaceFirst("^\\d+\\.+", "");
                if (token.matches("\\d*") || token.equalsIgnoreCase("e.p.")) continue;
                String suffix = token.replaceFirst("^.*?([!?]*)$", "$1");
                token = token.substring(0, token.length() - suffix.length());
                char m = new Reader(game.getPosition()).san(token);
                if (m == Move.ILLEGAL_MOVE) throw error("illegal move " + token);
                try {
                    game.getPosition().doMove(m);
                } catch (Exception e) {
                    throw error("illegal move " + token);
                }
                lineStart = false;
                if (pre != null) game.addPreMoveComment(pre);
                pre = null;
                int nag = SUFFIXES.indexOf(suffix);
                if (nag >= 0) game.addNag(nag + 1);
            }
        }
        if (!lines.isEmpty()) throw error("unclosed variation");
    }

    private String readToken() {
        int start = i;
        while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "(){};[".indexOf(text.charAt(i)) < 0) i++;
        if (i == start) i++; // a stray character such as ']'
        return text.substring(start, i);
    }

    /** Skips white space and % escape lines; false at the end of the text. */
    private boolean skipSpace() {
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '%' && (i == 0 || text.charAt(i - 1) == '\n')) {
                int end = text.indexOf('\n', i);
                i = end < 0 ? text.length() : end;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    private PGNSyntaxError error(String message) {
        int line = 1;
        for (int k = 0; k < Math.min(i, text.length()); k++) if (text.charAt(k) == '\n') line++;
        return new PGNSyntaxError(name + ":" + line + ": " + message);
    }

    /** Gives this reader the SAN parser of Position. */
    private static final class Reader extends Position {
        Reader(Position p) {
            super(p);
        }

        char san(String token) {
            return parseSAN(token);
        }
    }
}
