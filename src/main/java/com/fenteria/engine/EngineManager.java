/*
 * Runs searches on one UciEngine through a cached thread pool. Each search method wraps a FEN and
 * a go argument in a SearchTask. The task starts the engine process if no search is active, then
 * sends the position and go commands. Two static helpers flip score signs for the side to move.
 */
package com.fenteria.engine;

import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EngineManager {
    private static final String TAG = "a";

    private ExecutorService executor = Executors.newCachedThreadPool();
    private final UciEngine engine;
    private final int multiPV;

    private final String nnueFile;
    private final String nnueFileSmall;


    public EngineManager(UciEngine.EngineListener listener, String nativeLibraryDir, int multiPV, String nnueFile, String nnueFileSmall) {
        this.multiPV = multiPV;
        this.nnueFile = nnueFile;
        this.nnueFileSmall = nnueFileSmall;
        this.engine = new UciEngine(listener, nativeLibraryDir);
    }

    /**
     * @param mateIn Number of moves to mate
     * @param toPlay Side to move
     * @return The mate score, with its sign flipped when toPlay is 1
     */
    public static String formatMateScore(String mateIn, int toPlay) {
        // parseInt throws NumberFormatException on non-numeric text. For toPlay 1, "-3" becomes
        // "3" and "3" becomes "-3"; any other toPlay returns the text unchanged.
        int mateInI = Integer.parseInt(mateIn);
        if (toPlay == 1) {
            if (mateInI < 0) {
                return String.valueOf(Math.abs(mateInI));
            } else {
                mateIn = "-" + Math.abs(mateInI);
            }
        }
        return mateIn;
    }

    /**
     * @param eval   Evaluation score
     * @param toPlay Side to move
     * @return The score, with its sign flipped when toPlay is 1
     */
    public static String formatScore(float eval, int toPlay) {
        // For toPlay 0, 1.257f gives "1.26". For toPlay 1 the flipped branch uses the raw float,
        // giving "-1.257".
        String strFormatted = String.format(Locale.US, "%.2f", eval);

        if (toPlay == 1) {
            if (eval < 0) {
                strFormatted = String.valueOf(Math.abs(eval));
            } else {
                strFormatted = "-" + Math.abs(eval);
            }
        }
        return strFormatted;
    }

    /**
     * Pool threads run the check-and-start one at a time. start runs only while searching is
     * false, as before the first search or after stopEngine, and it blocks until the engine
     * answers uci.
     */
    private synchronized void ensureEngineStarted(int multiPV) {
        if (!engine.searching) {
            engine.start(multiPV, nnueFile, nnueFileSmall);
        }
    }


    private void sendPositionAndGo(String fen, String moves, String goParams) {
        StringBuilder cmd = new StringBuilder();

        cmd.append("position fen ");
        // A null or empty FEN falls back to the standard starting position.
        if (TextUtils.isEmpty(fen)) {
            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }
        cmd.append(fen);
        if (!TextUtils.isEmpty(moves)) {
            cmd.append(" moves ").append(moves);
        }

        // beginSearch sends "stop" before the position, so a running search ends before
        // startSearch sends "go".
        engine.beginSearch(cmd.toString(), fen);
        engine.startSearch("go " + goParams);
    }

    public void searchDepth(int depth, String fen) {
        // Returns at once and results arrive later through the listener. Depth 20 sends "go depth
        // 20".
        executor.submit(new SearchTask("", fen, "depth " + depth));
    }

    public void searchInfinite(String fen) {
        executor.submit(new SearchTask("", fen, "infinite"));
    }

    public void searchMoveTime(int milliseconds, String fen) {
        executor.submit(new SearchTask("", fen, "movetime " + milliseconds));
    }

    /**
     * Only stops the pool from accepting new tasks; the engine process keeps running until
     * stopEngine.
     */
    public void shutdown() {
        executor.shutdown();
    }

    public void stopEngine() {
        engine.stopSearch();
        // quit destroys the process and drops its streams, and stopSearch has cleared searching,
        // so the next task starts a new process.
        engine.quit();
    }

    class SearchTask implements Runnable {
        String moves;
        private final String fen;
        String goParams;

        public SearchTask(String moves, String fen, String goParams) {
            this.moves = moves;
            this.fen = fen;
            this.goParams = goParams;
        }

        @Override
        public void run() {
            // Runs on a pool thread, where start may block waiting for uciok before the position
            // is sent.
            ensureEngineStarted(multiPV);
            sendPositionAndGo(fen, moves, goParams);
        }
    }
}
