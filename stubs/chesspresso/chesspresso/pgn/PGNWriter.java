// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.pgn;

import chesspresso.game.Game;
import chesspresso.game.GameListener;
import chesspresso.game.GameModel;
import chesspresso.move.Move;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Writes a game model as PGN: tags (Seven Tag Roster first), then moves with variations. */
public class PGNWriter {
    private static final List<String> ROSTER = Arrays.asList("Event", "Site", "Date", "Round", "White", "Black", "Result");
    private final PrintWriter out;

    public PGNWriter(Writer writer) {
        out = new PrintWriter(writer);
    }

    public void write(GameModel model) {
        Map<String, String> tags = model.getTags();
        for (String tag : ROSTER) {
            String def = tag.equals("Date") ? "????.??.??" : tag.equals("Result") ? "*" : "?";
            writeTag(tag, tags.containsKey(tag) ? tags.get(tag) : def);
        }
        if (tags.containsKey("FEN") && !tags.containsKey("SetUp")) writeTag("SetUp", "1");
        for (Map.Entry<String, String> e : tags.entrySet()) {
            if (!ROSTER.contains(e.getKey())) writeTag(e.getKey(), e.getValue());
        }
        out.println();

        final List<String> tokens = new ArrayList<>();
        new Game(model).traverse(new GameListener() {
            boolean needNumber = true;

            @Override
            public void notifyMove(Move move, char[] nags, String pre, String post, int ply, int level) {
                if (pre != null) tokens.add("{" + clean(pre) + "}");
                boolean white = ply % 2 == 1;
                if (white || needNumber || pre != null) tokens.add((ply + 1) / 2 + (white ? "." : "..."));
                tokens.add(move.getSAN());
                for (char nag : nags) tokens.add("$" + (int) nag);
                if (post != null) tokens.add("{" + clean(post) + "}");
                needNumber = post != null;
            }

            @Override
            public void notifyLineStart(int level) {
                tokens.add("(");
                needNumber = true;
            }

            @Override
            public void notifyLineEnd(int level) {
                tokens.add(")");
                needNumber = true;
            }
        }, true);
        tokens.add(tags.containsKey("Result") ? tags.get("Result") : "*");

        StringBuilder line = new StringBuilder();
        String prev = "(";
        for (String t : tokens) {
            boolean space = !prev.equals("(") && !t.equals(")");
            if (line.length() > 0 && line.length() + t.length() + 1 > 79) {
                out.println(line);
                line.setLength(0);
            } else if (space) {
                line.append(' ');
            }
            line.append(t);
            prev = t;
        }
        out.println(line);
        out.println();
        out.flush();
    }

    private void writeTag(String tag, String value) {
        out.println("[" + tag + " \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]");
    }

    private static String clean(String comment) {
        return comment.replace('}', ')');
    }
}
