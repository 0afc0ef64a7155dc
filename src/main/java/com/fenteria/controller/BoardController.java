/*
 * Coordinates a chess board screen. It turns board touches into moves on the shared game held by
 * ChessGameController, and it loads games collected from hidden inputs of an HTML page. It also
 * drives a UCI engine and posts the engine's formatted info lines to BookActivity's UI handler.
 * State lives in static fields (current FEN, side to move, flip state) and in a lazily created
 * singleton that keeps the parsed FEN and move-text lists, the loaded node and the pending move
 * squares. parseHtmlPage fills the lists that loadGame indexes, and startEngine must run before
 * analyzeCurrentPosition.
 */
package com.fenteria.controller;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;
import chesspresso.pgn.PGNSyntaxError;
import chesspresso.position.Position;

import app.analytics.Analytics;

import com.fenteria.R;
import com.fenteria.GamePosition;
import com.fenteria.engine.EngineInfo;
import com.fenteria.engine.EngineManager;
import com.fenteria.engine.NnueFiles;
import com.fenteria.engine.UciEngine;
import com.fenteria.engine.UciUtils;
import com.fenteria.ui.BookActivity;
import com.fenteria.ui.CustomTypefaceSpan;
import com.fenteria.ui.TypefaceCache;
import com.fenteria.util.BoardUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BoardController implements UciEngine.EngineListener {

    /**
     * The flags are distinct powers of two (1, 2, 4, 8, 16), so any set of them can be OR-ed into
     * a single byte and tested separately.
     */
    public static final byte flagOne = 1;
    public static final byte flagTwo = 1 * 2;
    public static final byte flagFour = 1 * 2 * 2;
    public static final byte flagEight = 1 * 2 * 2 * 2;
    public static final byte flagSixteen = 1 * 2 * 2 * 2 * 2;
    public static final String boardBookNoKey = "board_book_no";
    /**
     * Static, so the orientation is shared by every caller; tryMoveOnBoard passes it along when
     * mapping screen squares to engine squares.
     */
    public static boolean flipped;
    /**
     * Starts as the standard initial position; resetCurrentFen overwrites it with
     * ChessGameController.startFen and updateCurrentFen copies it from the live game.
     */
    public static String currentFen =
            "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * Stays null until updateCurrentFen runs, then holds "White" or "Black", the same strings
     * isTurnPiece compares against.
     */
    public static String sideToMove = null;
    private static BoardController instance;
    private static final String tag = BoardController.class.getSimpleName();
    /**
     * Kept for the singleton's lifetime and used for string resources, the typeface and toasts.
     */
    private final Context context;
    /**
     * used in loading game
     */
    public GamePosition currentNode;
    /**
     * After parseHtmlPage, index 0 is always the standard start position and the page's FEN inputs
     * follow. fenList.get(1) is therefore the first FEN input, while moveTexts.get(0) is the first
     * move text.
     */
    public List<String> fenList = new ArrayList<String>();
    /**
     * Ply count parsed from the move text of the game last loaded by loadGame.
     */
    public int moveNumber;
    public List<String> moveTexts = new ArrayList<String>();
    /**
     * When set, getDisplayPosition returns the current position with the side to move toggled
     * instead of the position itself.
     */
    public boolean threatMode;
    public byte touchFlags;
    /**
     * Despite the names, these hold engine square indexes: tryMoveOnBoard stores the destination
     * square in selectedRow and the pickup square in selectedCol, and tryMove passes them back in
     * that order.
     */
    private int selectedCol;
    private int selectedRow;
    public byte selectedPiece;
    /**
     * Null until startEngine runs.
     */
    private EngineManager engine;

    private BoardController(Context context) {
        this.context = context;
    }

    /**
     * Rotates the board 180 degrees: the square at index i moves to index 63 - i, so index 0 lands
     * on 63 and index 9 lands on 54. The input must hold at least 64 entries.
     */
    public static byte[] flipBoard(byte[] boardPieces) {
        byte[] newPieces = new byte[64];
        for (int row = 7, newRow = 0; row >= 0; row--, newRow++) {
            for (int col = 7, newCol = 0; col >= 0; col--, newCol++) {
                newPieces[newRow * 8 + newCol] = boardPieces[row * 8 + col];
            }
        }
        return newPieces;
    }

    /**
     * Only the first caller's context is stored, and later contexts are ignored. After
     * clearInstance, the next call builds a fresh controller with empty lists.
     */
    public static BoardController getInstance(Context context) {
        if (instance == null) {
            instance = new BoardController(context);
        }
        return instance;
    }

    /**
     * Extracts the move number from a full PGN string. Returns 1 if not found. Note that half moves
     * are returned, which is same as ply.
     */
    public static int parseMoveNumber(String pgn) {
        int moveNumber = 1;
        // Only text that starts with a digit is examined; anything else, including null or an
        // empty string, yields 1.
        if (!TextUtils.isEmpty(pgn) && Character.isDigit(pgn.charAt(0))) {
            int i = pgn.indexOf('.');
            if (i > 0) {
                moveNumber = Integer.parseInt(pgn.substring(0, i));
                // The character after the first dot decides the side. For "12. e4", the next
                // character is a space, giving 2 * 12 - 1 = 23. For "12... Nf6", it is a second
                // dot, giving 12 * 2 = 24.
                if (pgn.charAt(i + 1) == '.')
                    moveNumber *= 2;
                else
                    moveNumber = 2 * moveNumber - 1;
            }
        }
        return moveNumber;
    }

    /**
     * @return The current or next position according to state of threatMode.
     */
    private Position getDisplayPosition() {
        if (threatMode) {
            return getNextPosition();
        }
        // Builds a new Position from the game's current position, so the caller gets its own
        // object to work with.
        return new Position(ChessGameController.game.getPosition());
    }

    /**
     * @return The position that would follow the current position if a legal move was made at the
     * current position
     */
    private Position getNextPosition() {
        Position position = new Position(ChessGameController.game.getPosition());
        // In check, mate or stalemate the position is returned as is; otherwise the ply is
        // advanced and the side to move flipped without any move being played.
        if (!position.isCheck() && !position.isMate() && !position.isStaleMate()
                ) {
            position.setPlyNumber(position.getPlyNumber() + 1);
            position.toggleToPlay();
        }
        return position;
    }

    /**
     * Follows threatMode, so in that mode this reports the side opposite to the game's side to
     * move.
     */
    private int getToPlay() {
        Position position = getDisplayPosition();
        return position.getToPlay();
    }

    /**
     * @return true if color of selected piece matches whose turn it is to move
     */
    public static boolean isTurnPiece(byte piece, String toPlay) {
        // Piece codes carry their color in the tens digit: 1 for white and 2 for black, so 11
        // counts as white and 23 as black. A null or other toPlay string gives false.
        return (("White".equals(toPlay) && piece / 10 == 1) || ("Black"
                        .equals(toPlay) && piece / 10 == 2));
    }

    public void resetCurrentFen() {
        currentFen = ChessGameController.startFen;
    }

    public static boolean isSameColor(byte piece, int srcPiece) {
        // Compares the tens digits, so 12 and 15 match while 12 and 22 do not.
        return srcPiece / 10 == piece / 10;
    }

    /**
     * Collects the hidden FEN and MOVETEXT inputs of an html page.
     *
     * @return the page title
     */
    public String parseHtmlPage(String html) {

        // Both lists are rebuilt on every call, so games from an earlier page do not remain.
        fenList.clear();
        fenList.add("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        moveTexts.clear();

        Document doc = Jsoup.parse(html);
        if (doc != null) {
            // Inputs are visited in document order and sorted by id prefix; hidden inputs with any
            // other id are ignored.
            Elements inputs = doc.select("input[type=hidden]");
            if (inputs != null) {
                for (Element input : inputs) {
                    String inputId = input.id();
                    String dataVal = input.val();

                    if (inputId.startsWith("FEN")) {
                        fenList.add(dataVal);
                    } else if (inputId.startsWith("MOVETEXT")) {
                        if (dataVal.startsWith("root ")) {
                            // Drops the "root " prefix so the remaining text starts with the move
                            // list.
                            dataVal = dataVal.substring(5);
                        }
                        moveTexts.add(dataVal);
                    }
                }
            }

        }
        return doc.title();
    }

    /**
     * Completes a move whose squares were stored by tryMoveOnBoard, typically once a promotion
     * piece has been chosen. It returns 1 when the move was made and 2 when it was illegal.
     */
    public int tryMove(int promotedPiece) {
        int moveState;
        try {
            ChessGameController.makeMove(selectedRow, selectedCol,
                    promotedPiece);
            moveState = 1;
        } catch (IllegalMoveException e) {
            e.printStackTrace();
            moveState = 2;
        }
        return moveState;
    }

    public void postToUi(SpannableStringBuilder engineMessage, int arg1, int messageType) {
        Message msg;

        // Nothing is sent when no UI handler is registered or the text is null or empty. In
        // onInfo, message type 4 carries an engine line and type 11 carries the first move of the
        // main line, with arg1 holding the line index.
        if (BookActivity.uiHandler != null && engineMessage != null && engineMessage.length() > 0) {
            msg = Message.obtain();
            msg.what = messageType;
            msg.arg1 = arg1;
            msg.obj = engineMessage;

            BookActivity.uiHandler.sendMessage(msg);
        }
    }

    /**
     * The game is loaded at move number 1, and currentFen is reset to the start FEN rather than
     * taken from the loaded position.
     */
    public boolean loadPgn(String pgn)
            throws IllegalArgumentException, PGNSyntaxError, IOException {
        boolean moved = ChessGameController.loadGame(pgn, 1);
        resetCurrentFen();
        return moved;
    }

    public void loadGame(String args)
            throws IllegalArgumentException, PGNSyntaxError, IOException {
        // The request string is parsed into a game number, a move number and a variation number.
        GamePosition requestedGameNode = new GamePosition().parse(args);

        // if the requested game differs from the current one, or it is asked for explicitly, parse it
        if (currentNode == null || currentNode.gameNum != requestedGameNode.gameNum
                || args.contains("GoToGame")) {
            String pgn;
            if (requestedGameNode.gameNum < moveTexts.size()) {
                // Removes annotation glyphs, check signs and semicolons, then every non-ASCII run,
                // then replaces "=" plus any character other than Q, R, B or N with a space. So
                // "e8=Q" survives while "= " becomes a single space.
                pgn =
                        moveTexts.get(requestedGameNode.gameNum).replaceAll(
                                        "(–\\+)|(-\\+)|(\\+–)|(\\+-)|±|!|°|ƒ|²|\\?|\\+|³|÷|∞|∓|→|↑|©|¬|‰|‡|†|•|µ|‚|;",
                                        "")
                                .replaceAll("[^\\p{ASCII}]+", "").replaceAll("=[^QRBN]", " ");
            } else {
                pgn = "";
            }
            String fen;
            // Falls back to the start position when there is no FEN entry at this index.
            if (requestedGameNode.gameNum >= fenList.size()) {
                fen = fenList.get(0);
            } else {
                fen = fenList.get(requestedGameNode.gameNum);
            }
            int moveNumber = parseMoveNumber(pgn);
            // Wraps the cleaned move text in a minimal PGN with only a FEN tag, so the moves are
            // read from that position.
            ChessGameController.loadGame("[FEN \"" + fen + "\"]\n\n" + pgn,
                    moveNumber);
            this.moveNumber = moveNumber;
        }
        // Navigation runs on every call, including when the game was not reloaded.
        gotoMove(requestedGameNode.moveNum, requestedGameNode.varNum);
        // Stored so the next call can compare game numbers.
        this.currentNode = requestedGameNode;
    }

    /**
     * Shares currentFen as text with a FEN MIME type, which only reflects the game after
     * updateCurrentFen. A toast is shown when no activity accepts the intent.
     */
    public void sharePosition(Context context) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("application/x-chess-fen");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    currentFen);
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.err_share_position, Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void logExport(Context context) {
        Analytics.logEvent(context, "PositionExported", null);
    }

    /**
     * Analyses currentFen, not the display position, and does nothing before startEngine.
     */
    public void startAnalysis() {
        if (engine != null) {
            engine.searchInfinite(currentFen);
        }
    }

    public void stopAnalysis() {
        if (engine != null) {
            engine.stopEngine();
        }
    }

    public void updateCurrentFen() {

        if (ChessGameController.game != null) {
            // A side-to-move value of 0 is reported as "White" and anything else as "Black"; when
            // no game exists, both fields keep their previous values.
            sideToMove = ChessGameController.game.getPosition().getToPlay() == 0 ? "White"
                    : "Black";
            currentFen = ChessGameController.game.getPosition().getFEN();
        }
    }

    public void analyzeCurrentPosition() {
        // Uses the display position, so with threatMode set the other side is analysed.
        // startEngine must have run first, because engine is used here without a null check.
        String fen = getDisplayPosition().getFEN();
        engine.searchInfinite(fen);
    }

    public void copyFen(Context context) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the same currentFen text that sharePosition sends.
        ClipData clip = ClipData.newPlainText("sampleapp", currentFen);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.fen_copied, Toast.LENGTH_LONG).show();
    }

    public void startEngine(Context context) {
        String engineDir = UciUtils.getNativeLibraryDir(context);
        // Each call builds a new manager from the native library directory and the two network
        // paths, replacing any earlier reference.
        engine = new EngineManager(this, engineDir, 2, NnueFiles
                .getNetPath(context), NnueFiles
                .getSmallNetPath(context));
    }

    public void resetGame() {
        // currentFen is reset to the start FEN after the game is renewed, so that both describe a
        // fresh game.
        ChessGameController.newGame();
        resetCurrentFen();
    }

    public void clearInstance() {
        // Only the singleton reference is cleared; static fields such as flipped and currentFen
        // keep their values.
        instance = null;
    }

    /**
     * Produces text such as "(score) depth=N  moves", with the move list styled by the given span.
     * The builder is modified in place and also returned.
     */
    SpannableStringBuilder appendEngineMove(EngineInfo info,
                                            SpannableStringBuilder sb, CustomTypefaceSpan cts) {
        String depth = context.getString(R.string.depth);
        // Side to move of the display position, so the score formatting follows threatMode.
        int toPlay = getToPlay();
        // Mate scores are shown with a "#" prefix and the mate distance formatted for the side to
        // move.
        if (info.isMate) {
            String mateText = EngineManager.formatMateScore(String.valueOf(info.mateIn), toPlay);
            sb.append("(#").append(mateText).append(") ").append(depth).append('=')
                    .append(String.valueOf(info.depth)).append(' ').append(' ');
        } else {
            // Centipawns are converted to pawns, so 150 becomes 1.5 before formatting.
            String scoreText = EngineManager.formatScore(info.centipawns * 1f / 100, toPlay);
            sb.append("(").append(scoreText).append(") ").append(depth).append('=')
                    .append(String.valueOf(info.depth)).append(' ').append(' ');
        }
        if (!TextUtils.isEmpty(info.pv)) {
            int index = sb.length();
            sb.append(info.pv);
            // The span covers only the appended move list, leaving the score and depth in the
            // default typeface.
            sb.setSpan(cts, index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    @Override
    public void onBestMove(EngineInfo engineMove) {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onError() {
        // The toast is posted through the UI handler; nothing is shown when no handler is
        // registered.
        Handler handler = BookActivity.uiHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.error_engine_start, Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    public void gotoMove(int row, int col) {
        // The (row, col) pair is looked up in the node map; missing entries, a -1 id, or a missing
        // game leave the position unchanged.
        if (ChessGameController.nodeIdByKey != null) {
            ChessGameController.NodeKey nodeKey = new ChessGameController.NodeKey(row, col);
            Integer nodeId = ChessGameController.nodeIdByKey.get(nodeKey);
            if (nodeId != null && nodeId != -1 && ChessGameController.game != null) {
                ChessGameController.game.gotoNode(nodeId);
            }
        }
    }

    @Override
    public void onInfo(EngineInfo info) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int multiPvIndex = info.multiPvIndex;
        // Engine line indexes are zero-based, so index 0 is labelled "1. ".
        sb.append(multiPvIndex + 1 + ". ");
        CustomTypefaceSpan cts = new CustomTypefaceSpan("",
                TypefaceCache.getTypeface(context, "fonts/SEMFIGN_0.TTF"));
        sb = appendEngineMove(info, sb, cts);

        postToUi(sb, multiPvIndex, 4);
        // Only the main line sends a ponder message: its first token is encoded against the
        // display position and sent as a one-character string when the move is valid.
        if (multiPvIndex == 0 && info.rawPv != null) {
            int ci = info.rawPv.indexOf(' ');
            String rawMove = info.rawPv;
            if (ci > 0) {
                rawMove = info.rawPv.substring(0, ci);
            }
            char move = UciUtils.encodeMove(rawMove, getDisplayPosition());
            if (Move.isValid(move)) {
                SpannableStringBuilder ponder = new SpannableStringBuilder(String.valueOf(move));
                postToUi(ponder, multiPvIndex, 11);
            }
        }
    }

    /**
     * Runs ps on a new thread and kills every other process whose line contains this app's package
     * name, never its own.
     */
    public void killStaleProcesses(final Context context) {
        new Thread() {
            // Returns the token index of "PID" in the header, or 0 when the header has no such
            // token.
            private int findPidColumn(String header) {
                StringTokenizer headerTokenizer = new StringTokenizer(header);
                for (int idx = 0; headerTokenizer.hasMoreTokens(); idx++) {
                    String headerToken = headerTokenizer.nextToken();
                    if ("PID".equals(headerToken)) {
                        return idx;
                    }
                }
                return 0;
            }

            public void run() {
                super.run();
                ProcessBuilder pb = new ProcessBuilder("ps");
                // Column 1 is used when ps prints an empty header line.
                int pidColumn = 1;
                try {
                    final Process ps = pb.redirectErrorStream(true).start();
                    try {
                        // ps must finish before its output is read here.
                        ps.waitFor();
                        // Run an additional thread to collect std error, and discard it
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] buffer = new byte[128];
                                while (ps != null && !Thread.currentThread().isInterrupted()) {
                                    try {
                                        InputStream errorStream = ps.getErrorStream();
                                        int len = errorStream.read(buffer, 0, 1);
                                        if (len < 0) {
                                            return;
                                        }
                                    } catch (final IOException e) {
                                        return;
                                    }
                                }
                            }
                        }).start();
                        InputStream stdout = ps.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(stdout), 16);
                        try {
                            String header = in.readLine();
                            if (!TextUtils.isEmpty(header)) {
                                pidColumn = findPidColumn(header);
                            }
                            String stdoutLine;
                            while ((stdoutLine = in.readLine()) != null) {
                                if (stdoutLine.contains(context.getPackageName())) {
                                    StringTokenizer processTokenizer = new StringTokenizer(stdoutLine);
                                    // Skips the tokens before the PID column. For a header "USER
                                    // PID PPID", pidColumn is 1, so one token is skipped and the
                                    // next one is the PID.
                                    for (int idx1 = 0; idx1 < pidColumn; idx1++) {
                                        processTokenizer.nextToken();
                                    }
                                    final String pid = processTokenizer.nextToken();
                                    try {
                                        // Tokens that are not numbers are ignored, and the current
                                        // process is never killed.
                                        int ipid = Integer.parseInt(pid);
                                        if (ipid != android.os.Process.myPid()) {
                                            android.os.Process.killProcess(ipid);
                                        }
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        } finally {
                            // The reader is closed and ps destroyed even when parsing throws.
                            in.close();
                        }
                    } finally {
                        ps.destroy();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public int tryMoveOnBoard(int destRow, int destCol,
                              byte[] boardPieces, int pickupRow, int pickupCol) {
        // Screen coordinates are mapped to engine squares according to flipped; index 0 is the
        // destination and index 1 the pickup square.
        int[] engineSquares = ChessGameController.toEngineSquares(
                flipped, destRow,
                destCol, pickupRow, pickupCol);
        int destSquare = engineSquares[0];
        int pickupSquare = engineSquares[1];
        int moveState;
        // Saved so that tryMove can complete the move after a promotion choice.
        selectedRow = destSquare;
        selectedCol = pickupSquare;
        try {
            boolean isPromotion =
                    BoardUtils.isPawnPromotion(pickupRow, pickupCol, destRow,
                            destCol, boardPieces, flipped);
            // State 3 means a pawn promotion is pending and no move has been made; the caller must
            // choose a piece and call tryMove. State 1 means the move was made, with -1 as the
            // promotion piece, and state 2 means it was illegal.
            if (isPromotion) {
                moveState = 3;
            } else {
                if (!isPromotion) {
                    ChessGameController.makeMove(destSquare,
                            pickupSquare, -1);
                }
                moveState = 1;
            }
        } catch (IllegalMoveException e) {
            e.printStackTrace();
            moveState = 2;
        }
        return moveState;
    }

    /**
     * Returns false when no game exists or the game cannot step back.
     */
    public boolean moveBack() {
        boolean backMoved = false;
        if (ChessGameController.game != null) {
            backMoved = ChessGameController.game.goBack();
        }
        return backMoved;
    }

    /**
     * Returns false when no game exists or there is no next move.
     */
    public boolean forward() {
        boolean frwrdMoved = false;
        if (ChessGameController.game != null) {
            frwrdMoved = ChessGameController.game.goForward();
        }
        return frwrdMoved;
    }

    /**
     * Steps into the variation numbered varNo at the current node, returning false when no game
     * exists or the step fails.
     */
    public boolean moveForwardVariation(int varNo) {
        boolean frwrdMoved = false;
        if (ChessGameController.game != null) {
            frwrdMoved = ChessGameController.game.goForward(varNo);
        }
        return frwrdMoved;
    }

    /**
     * Forces the next loadGame call to rebuild the game even when the game number is unchanged.
     */
    public void clearCurrentNode() {
        currentNode = null;
    }

}
