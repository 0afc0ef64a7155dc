// Stand-in for the chesspresso library, written for this project (not the original code).
package chesspresso.position;

import chesspresso.Chess;
import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chess position with FEN in/out, legal move generation, check/mate/draw tests and SAN.
 * Pieces are stored as KNIGHT=1, BISHOP=2, ROOK=3, QUEEN=4, PAWN=5, KING=6, positive for white
 * and negative for black. Moves are chars as described in {@link Move}.
 */
public class Position extends AbstractPosition {
    private static final int N = 1, B = 2, R = 3, Q = 4, P = 5, K = 6;
    private static final String PIECES = " NBRQPK";
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    /** Four orthogonal directions, then four diagonal ones. */
    private static final int[][] DIRS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    private static final Pattern SAN = Pattern.compile("([NBRQK])?([a-h])?([1-8])?[x:-]?([a-h][1-8])=?([NBRQnbrq])?");

    private int[] b = new int[64];
    private int toPlay, castles, ep = -1, halfMoves, ply;
    private Move lastMove;

    public Position(String fen) {
        setFEN(fen);
    }

    public Position(Position other) {
        copyFrom(other);
    }

    protected void copyFrom(Position o) {
        b = o.b.clone();
        toPlay = o.toPlay;
        castles = o.castles;
        ep = o.ep;
        halfMoves = o.halfMoves;
        ply = o.ply;
        lastMove = o.lastMove;
    }

    // ---- FEN ----

    private void setFEN(String fen) {
        String[] f = fen.trim().split("\\s+");
        String[] ranks = f[0].split("/");
        if (ranks.length != 8) throw new IllegalArgumentException("Bad FEN: " + fen);
        for (int r = 0; r < 8; r++) {
            int file = 0;
            for (char c : ranks[7 - r].toCharArray()) {
                int t = c >= '1' && c <= '8' ? 0 : PIECES.indexOf(Character.toUpperCase(c));
                if (t == 0) {
                    file += c - '0';
                } else {
                    if (t < 0 || file > 7) throw new IllegalArgumentException("Bad FEN: " + fen);
                    b[r * 8 + file++] = Character.isUpperCase(c) ? t : -t;
                }
            }
            if (file != 8) throw new IllegalArgumentException("Bad FEN: " + fen);
        }
        toPlay = f.length > 1 && f[1].equals("b") ? Chess.BLACK : Chess.WHITE;
        castles = 0;
        if (f.length > 2) for (char c : f[2].toCharArray()) if ("KQkq".indexOf(c) >= 0) castles |= 1 << "KQkq".indexOf(c);
        // keep only the rights backed by king and rook on their home squares
        if (b[4] != K) castles &= ~3;
        if (b[7] != R) castles &= ~1;
        if (b[0] != R) castles &= ~2;
        if (b[60] != -K) castles &= ~12;
        if (b[63] != -R) castles &= ~4;
        if (b[56] != -R) castles &= ~8;
        int s = sign(toPlay);
        ep = f.length > 3 && f[3].matches(s > 0 ? "[a-h]6" : "[a-h]3") ? sqi(f[3]) : -1;
        if (ep >= 0 && (b[ep] != 0 || b[ep - 8 * s] != -s * P)) ep = -1;
        halfMoves = f.length > 4 ? Integer.parseInt(f[4]) : 0;
        int full = f.length > 5 ? Integer.parseInt(f[5]) : 1;
        ply = 2 * (Math.max(full, 1) - 1) + toPlay;
    }

    /** The en passant square is written only when a pawn of the side to move could take there. */
    @Override
    public String getFEN() {
        StringBuilder s = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            int empty = 0;
            for (int f = 0; f < 8; f++) {
                int p = b[r * 8 + f];
                if (p == 0) {
                    empty++;
                    continue;
                }
                if (empty > 0) s.append(empty);
                empty = 0;
                char c = PIECES.charAt(Math.abs(p));
                s.append(p > 0 ? c : Character.toLowerCase(c));
            }
            if (empty > 0) s.append(empty);
            if (r > 0) s.append('/');
        }
        s.append(toPlay == Chess.WHITE ? " w " : " b ");
        int len = s.length();
        for (int i = 0; i < 4; i++) if ((castles & 1 << i) != 0) s.append("KQkq".charAt(i));
        if (s.length() == len) s.append('-');
        s.append(' ').append(epCapturable() ? name(ep) : "-");
        return s.append(' ').append(halfMoves).append(' ').append(ply / 2 + 1).toString();
    }

    private boolean epCapturable() {
        if (ep < 0) return false;
        int s = sign(toPlay), r = ep / 8 - s;
        for (int df = -1; df <= 1; df += 2) {
            int f = ep % 8 + df;
            if (f >= 0 && f < 8 && b[r * 8 + f] == s * P) return true;
        }
        return false;
    }

    // ---- simple accessors ----

    @Override
    public int getToPlay() {
        return toPlay;
    }

    public void toggleToPlay() {
        toPlay = 1 - toPlay;
        ep = -1;
    }

    public int getPlyNumber() {
        return ply;
    }

    public void setPlyNumber(int plyNumber) {
        ply = plyNumber;
    }

    public Move getLastMove() {
        return lastMove;
    }

    // ---- game state ----

    public boolean isCheck() {
        return inCheck(b, toPlay);
    }

    public boolean isMate() {
        return isCheck() && legalMoves().isEmpty();
    }

    public boolean isStaleMate() {
        return !isCheck() && legalMoves().isEmpty();
    }

    public boolean is50MoveDraw() {
        return halfMoves >= 100;
    }

    /** No pawns, rooks or queens, and at most one minor piece or only bishops on one colour. */
    public boolean isInsufficientMaterial() {
        int minors = 0, bishopColours = 0;
        boolean knight = false;
        for (int sq = 0; sq < 64; sq++) {
            int a = Math.abs(b[sq]);
            if (a == P || a == R || a == Q) return false;
            if (a == N) {
                minors++;
                knight = true;
            } else if (a == B) {
                minors++;
                bishopColours |= 1 << ((sq / 8 + sq % 8) & 1);
            }
        }
        return minors <= 1 || (!knight && bishopColours != 3);
    }

    // ---- moves ----

    public char[] getAllMoves() {
        List<Character> legal = legalMoves();
        char[] res = new char[legal.size()];
        for (int i = 0; i < res.length; i++) res[i] = legal.get(i);
        return res;
    }

    /** The legal move from-to (promoPiece 1..4 for promotions), or Move.ILLEGAL_MOVE. */
    public char getMove(int from, int to, int promoPiece) {
        for (char m : legalMoves()) {
            if (Move.getFromSqi(m) != from || Move.getToSqi(m) != to) continue;
            if (!Move.isPromotion(m)) return m;
            return promoPiece >= N && promoPiece <= Q ? encode(from, to, promoPiece) : Move.ILLEGAL_MOVE;
        }
        return Move.ILLEGAL_MOVE;
    }

    /** Plays a legal move (or a null move when not in check); anything else throws. */
    public void doMove(char m) throws IllegalMoveException {
        if (m == Move.NULL_MOVE && !isCheck()) {
            toPlay = 1 - toPlay;
            ep = -1;
            halfMoves++;
            ply++;
            lastMove = new Move(m, "--");
            return;
        }
        List<Character> legal = legalMoves();
        if (!legal.contains(m)) throw new IllegalMoveException(m);
        String san = san(m, legal);
        int from = Move.getFromSqi(m), to = Move.getToSqi(m), p = Math.abs(b[from]);
        boolean capture = b[to] != 0 || (p == P && to == ep);
        apply(b, m, ep);
        castles &= ~(rightsLost(from) | rightsLost(to));
        ep = p == P && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        halfMoves = p == P || capture ? 0 : halfMoves + 1;
        ply++;
        toPlay = 1 - toPlay;
        if (isCheck()) san += legalMoves().isEmpty() ? "#" : "+";
        lastMove = new Move(m, san);
    }

    private static int rightsLost(int sq) {
        switch (sq) {
            case 4: return 3;
            case 7: return 1;
            case 0: return 2;
            case 60: return 12;
            case 63: return 4;
            case 56: return 8;
            default: return 0;
        }
    }

    private String san(char m, List<Character> legal) {
        int from = Move.getFromSqi(m), to = Move.getToSqi(m), p = Math.abs(b[from]), promo = m >> 12 & 7;
        if (p == K && Math.abs(to - from) == 2) return to > from ? "O-O" : "O-O-O";
        boolean capture = b[to] != 0 || (p == P && to == ep);
        StringBuilder s = new StringBuilder();
        if (p == P) {
            if (capture) s.append((char) ('a' + from % 8));
        } else {
            s.append(PIECES.charAt(p));
            boolean ambiguous = false, sameFile = false, sameRank = false;
            for (char o : legal) {
                int of = Move.getFromSqi(o);
                if (of != from && Move.getToSqi(o) == to && Math.abs(b[of]) == p) {
                    ambiguous = true;
                    sameFile |= of % 8 == from % 8;
                    sameRank |= of / 8 == from / 8;
                }
            }
            if (ambiguous && (!sameFile || sameRank)) s.append((char) ('a' + from % 8));
            if (ambiguous && sameFile) s.append((char) ('1' + from / 8));
        }
        if (capture) s.append('x');
        s.append(name(to));
        if (promo != 0) s.append('=').append(PIECES.charAt(promo));
        return s.toString();
    }

    /** Reads a SAN move (also 0-0, e8Q, Ng1-f3 and "--"); Move.ILLEGAL_MOVE if none fits. */
    protected char parseSAN(String text) {
        String s = text.replaceAll("[+#!?]+$", "").replace('0', 'O');
        if (s.equals("--")) return isCheck() ? Move.ILLEGAL_MOVE : Move.NULL_MOVE;
        List<Character> legal = legalMoves();
        if (s.equals("O-O") || s.equals("O-O-O")) {
            for (char m : legal) {
                int from = Move.getFromSqi(m);
                if (Math.abs(b[from]) == K && Move.getToSqi(m) - from == (s.length() == 3 ? 2 : -2)) return m;
            }
            return Move.ILLEGAL_MOVE;
        }
        Matcher x = SAN.matcher(s);
        if (!x.matches()) return Move.ILLEGAL_MOVE;
        int piece = x.group(1) == null ? P : PIECES.indexOf(x.group(1).charAt(0)), to = sqi(x.group(4));
        int promo = x.group(5) == null ? Q : PIECES.indexOf(Character.toUpperCase(x.group(5).charAt(0)));
        for (char m : legal) {
            int from = Move.getFromSqi(m), mp = m >> 12 & 7;
            if (Math.abs(b[from]) == piece && Move.getToSqi(m) == to
                    && (x.group(2) == null || from % 8 == x.group(2).charAt(0) - 'a')
                    && (x.group(3) == null || from / 8 == x.group(3).charAt(0) - '1')
                    && (mp == 0 || mp == promo)) return m;
        }
        return Move.ILLEGAL_MOVE;
    }

    // ---- move generation ----

    private List<Character> legalMoves() {
        List<Character> out = new ArrayList<>();
        int s = sign(toPlay), opp = 1 - toPlay;
        for (int sq = 0; sq < 64; sq++) {
            int p = b[sq] * s;
            if (p <= 0) continue;
            if (p == P) {
                int fwd = sq + 8 * s;
                if (fwd < 0 || fwd > 63) continue;
                if (b[fwd] == 0) {
                    addPawn(out, sq, fwd);
                    int dbl = fwd + 8 * s;
                    if (sq / 8 == (s > 0 ? 1 : 6) && b[dbl] == 0) out.add(encode(sq, dbl, 0));
                }
                for (int df = -1; df <= 1; df += 2) {
                    int f = sq % 8 + df, t = fwd / 8 * 8 + f;
                    if (f >= 0 && f < 8 && (b[t] * s < 0 || t == ep)) addPawn(out, sq, t);
                }
            } else if (p == N || p == K) {
                for (int[] d : p == N ? KNIGHT : DIRS) {
                    int t = step(sq, d);
                    if (t >= 0 && b[t] * s <= 0) out.add(encode(sq, t, 0));
                }
            } else {
                for (int i = p == B ? 4 : 0; i < (p == R ? 4 : 8); i++) {
                    for (int t = step(sq, DIRS[i]); t >= 0 && b[t] * s <= 0; t = step(t, DIRS[i])) {
                        out.add(encode(sq, t, 0));
                        if (b[t] != 0) break;
                    }
                }
            }
        }
        int home = s > 0 ? 4 : 60;
        if (b[home] == s * K && !attacked(b, home, opp)) {
            if ((castles & (s > 0 ? 1 : 4)) != 0 && b[home + 1] == 0 && b[home + 2] == 0
                    && !attacked(b, home + 1, opp) && !attacked(b, home + 2, opp)) out.add(encode(home, home + 2, 0));
            if ((castles & (s > 0 ? 2 : 8)) != 0 && b[home - 1] == 0 && b[home - 2] == 0 && b[home - 3] == 0
                    && !attacked(b, home - 1, opp) && !attacked(b, home - 2, opp)) out.add(encode(home, home - 2, 0));
        }
        List<Character> legal = new ArrayList<>();
        for (char m : out) {
            int[] c = b.clone();
            apply(c, m, ep);
            if (!inCheck(c, toPlay)) legal.add(m);
        }
        return legal;
    }

    private static void addPawn(List<Character> out, int from, int to) {
        if (to / 8 == 0 || to / 8 == 7) {
            for (int promo = Q; promo >= N; promo--) out.add(encode(from, to, promo));
        } else {
            out.add(encode(from, to, 0));
        }
    }

    private static void apply(int[] b, int m, int ep) {
        int from = m & 63, to = m >> 6 & 63, promo = m >> 12 & 7, p = b[from], s = p > 0 ? 1 : -1;
        if (Math.abs(p) == P && to == ep) b[to - 8 * s] = 0;
        if (Math.abs(p) == K && Math.abs(to - from) == 2) {
            int rookFrom = to > from ? from + 3 : from - 4;
            b[(from + to) / 2] = b[rookFrom];
            b[rookFrom] = 0;
        }
        b[to] = promo != 0 ? s * promo : p;
        b[from] = 0;
    }

    private static boolean inCheck(int[] b, int colour) {
        for (int sq = 0; sq < 64; sq++) if (b[sq] == sign(colour) * K) return attacked(b, sq, 1 - colour);
        return false;
    }

    private static boolean attacked(int[] b, int sq, int by) {
        int s = sign(by), pr = sq / 8 - s;
        for (int df = -1; df <= 1; df += 2) {
            int f = sq % 8 + df;
            if (pr >= 0 && pr < 8 && f >= 0 && f < 8 && b[pr * 8 + f] == s * P) return true;
        }
        for (int[] d : KNIGHT) {
            int t = step(sq, d);
            if (t >= 0 && b[t] == s * N) return true;
        }
        for (int i = 0; i < 8; i++) {
            int t = step(sq, DIRS[i]);
            for (int dist = 1; t >= 0; dist++, t = step(t, DIRS[i])) {
                int p = b[t] * s;
                if (p == 0) continue;
                if (p == Q || p == (i < 4 ? R : B) || (p == K && dist == 1)) return true;
                break;
            }
        }
        return false;
    }

    // ---- helpers ----

    private static char encode(int from, int to, int promo) {
        // Packs a move into a char with bit 15 set; chesspresso itself passes moves as short
        // values with its own bit layout, so these numbers do not match the library's.
        return (char) (0x8000 | promo << 12 | to << 6 | from);
    }

    private static int step(int sq, int[] d) {
        int f = sq % 8 + d[0], r = sq / 8 + d[1];
        return f < 0 || f > 7 || r < 0 || r > 7 ? -1 : r * 8 + f;
    }

    private static int sign(int colour) {
        return colour == Chess.WHITE ? 1 : -1;
    }

    private static int sqi(String name) {
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    private static String name(int sqi) {
        return "" + (char) ('a' + sqi % 8) + (char) ('1' + sqi / 8);
    }
}
