/*
 * Runs the engine binary from the native library directory as a child process, speaking UCI over
 * its stdin and a reader thread on its merged output. start launches the process and reader, sends
 * "uci" and waits on lock until the reader sees "uciok" or the stream ends. It then sets the
 * network files and MultiPV. beginSearch records the FEN, stops any search and sends the position,
 * then startSearch sends go. The reader passes each line to parseLine. Info lines update one of
 * two reused EngineInfo slots, chosen by multipv, and report it to onInfo; a bestmove line becomes
 * a new EngineInfo for onBestMove.
 */
package com.fenteria.engine;

import android.text.TextUtils;
import android.util.Log;

import chesspresso.game.Game;

import com.fenteria.controller.ChessGameController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class UciEngine {

    private static final String LOG_TAG = "UCIEngine";

    private final File engineBinary;
    private Process process;
    protected InputStream stdout;
    private OutputStream stdin;
    private BufferedWriter writer;

    /**
     * Set true by the reader once output is open and by a go that was written. It is cleared by
     * stopSearch or a failed write.
     */
    public boolean searching;
    private volatile boolean quitting = false;
    private final EngineListener listener;
    /**
     * Per-line values, reset to null at the end of each parseLine call that does not return early.
     */
    private Integer depth, cpScore, mateScore;
    /**
     * Indexed by multipv minus one. Each slot object is reused for every report.
     */
    private final EngineInfo[] infos;
    private int pvIndex;
    StringBuilder pvBuilder = new StringBuilder();
    // Current node of the controller's game when the last position was sent
    private int currentNode;
    /**
     * start waits here for uciOk; parseLine notifies on "uciok" and the reader notifies when it
     * ends.
     */
    private final Object lock = new Object();
    private boolean uciOk;
    private String fen;
    private String rawPv;

    public UciEngine(EngineListener engineResponseListener, final String libPath) {
        this.listener = engineResponseListener;
        this.engineBinary = new File(libPath + "/libstockfish.so");
        // Allocated once, so a slot keeps fields from earlier lines, e.g. its pv when a later line
        // carries none.
        infos = new EngineInfo[2];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new EngineInfo();
        }
    }

    /**
     * Clearing the field makes a repeat call a no-op.
     */
    private synchronized void destroyProcess() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    public void quit() {
        // "quit" is written before the process is destroyed. Nulling the streams afterwards makes
        // later sendCommand calls return false.
        quitting = true;
        sendCommand("quit");
        destroyProcess();

        stdout = null;
        stdin = null;
        writer = null;
    }

    /**
     * Takes the text after token up to the next space, or to the line end; null if token is
     * absent. With " depth ", "info depth 12 seldepth 15" gives "12".
     */
    public String extractValue(String s, String token) {
        String result = null;
        int index = s.indexOf(token);
        if (index != -1) {
            int endIndex = s.indexOf(' ', index + token.length());
            if (endIndex != -1) {
                result = s.substring(index + token.length(), endIndex);
            } else {
                result = s.substring(index + token.length());
            }
        }
        return result;
    }

    public void start(int multiPV, String nnueFile, String nnueFileSmall) {
        try {
            uciOk = false;
            process = new ProcessBuilder(engineBinary.getAbsolutePath())
                    .redirectErrorStream(true)
                    .start();
            if (process == null) return;

            // The reader must be running before the wait below, since only it sets uciOk.
            startReader();

            stdin = process.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(stdin));

            sendCommand("uci");

            // Wait until the reader thread sees "uciok" or ends (it may already have)
            synchronized (lock) {
                try {
                    while (!uciOk) lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Options are sent only after the wait, with the network files first and MultiPV last.
            sendCommand(String.format(Locale.US, UciUtils.SET_EVAL_FILE_FORMAT, nnueFile));
            sendCommand(String.format(Locale.US, UciUtils.SET_EVAL_FILE_SMALL_FORMAT, nnueFileSmall));

            sendCommand(String.format(Locale.US, UciUtils.SET_MULTIPV_FORMAT, multiPV));

        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    protected void parseLine(String s) {
        // An empty line still reaches the reset at the end.
        if (!TextUtils.isEmpty(s)) {
            // "uciok" wakes start; "info string" lines are skipped.
            if (s.contains("uciok")) {
                synchronized (lock) {
                    uciOk = true;
                    lock.notify();
                }
            } else if (!s.startsWith(UciUtils.INFO_STRING)) {

                if (s.startsWith(UciUtils.INFO)) {
                    if (s.contains(UciUtils.PV_MARKER)) {
                        // multipv is 1-based, so "multipv 2" selects slot 1; a pv line without
                        // multipv selects slot 0.
                        String value = extractValue(s, UciUtils.MULTIPV_MARKER);
                        if (!TextUtils.isEmpty(value)) {
                            pvIndex = Integer.parseInt(value) - 1;
                        } else {
                            pvIndex = 0;
                        }
                    }
                    if (s.contains(UciUtils.DEPTH_MARKER)) {
                        depth = Integer.valueOf(extractValue(s, UciUtils.DEPTH_MARKER));

                    }

                    // A mate score marks the slot as mate and clears its centipawns; a cp score
                    // clears isMate.
                    if (s.contains(UciUtils.MATE_MARKER)) {
                        String m = extractValue(s, UciUtils.MATE_MARKER);
                        mateScore = Integer.valueOf(m);

                        infos[pvIndex].isMate = true;
                        infos[pvIndex].centipawns = null;
                    }
                    if (s.contains(UciUtils.CP_MARKER)) {
                        infos[pvIndex].isMate = false;
                        String score = extractValue(s, UciUtils.CP_MARKER);
                        cpScore = Integer.valueOf(score);
                    }
                    if (s.contains(UciUtils.PV_MARKER)) {
                        int start = s.indexOf(UciUtils.PV_MARKER);
                        // Skips the four characters of " pv ", so rawPv holds the moves to the
                        // line end, e.g. "e2e4 e7e5".
                        rawPv = s.substring(start + 4);
                        try {
                            // An empty or "NULL" pv is not formatted; the FEN recorded by
                            // beginSearch is passed along with the moves.
                            if (!TextUtils.isEmpty(rawPv) && !"NULL".equals(rawPv.toUpperCase())) {
                                pvBuilder = ChessGameController.formatPv(rawPv, pvBuilder, fen);
                            }
                        } catch (Throwable e1) {
                            Log.e(LOG_TAG, "Error on parting ENG_INFO_PV", e1);
                        }
                        infos[pvIndex].rawPv = rawPv;
                    }
                    // Returns before the slot is updated or reported and before the reset at the
                    // end, so this line's depth, scores and pvIndex carry into the next line.
                    if (s.contains("classical evaluation")) {
                        return;
                    }
                    // Only fields present on this line overwrite the slot; the rest keep values
                    // from earlier lines.
                    if (depth != null) {
                        infos[pvIndex].depth = depth;
                    }
                    if (mateScore != null) {
                        infos[pvIndex].mateIn = mateScore;
                    }
                    if (cpScore != null) {
                        infos[pvIndex].centipawns = cpScore;
                    }

                    infos[pvIndex].multiPvIndex = pvIndex;
                    String pv = pvBuilder.toString();
                    if (!TextUtils.isEmpty(pv)) {
                        infos[pvIndex].pv = pv;
                    }

                    // The same slot object is passed each time, so a listener that keeps it sees
                    // later updates.
                    listener.onInfo(infos[pvIndex]);

                } else if (s.startsWith(UciUtils.BESTMOVE_PREFIX)) {
                    if (listener != null) {
                        String move = extractValue(s, UciUtils.BESTMOVE_PREFIX);
                        EngineInfo nfo = new EngineInfo();
                        // A "null" move reports nothing. pvIndex here is 0 unless the previous
                        // line returned early, since it is reset after each line.
                        if (move != null && !"null".equals(move)) {
                            nfo.bestMove = move;
                            if (infos[pvIndex].centipawns != null) {
                                nfo.centipawns = infos[0].centipawns;//best move score should be at the position 0
                            } else if (infos[pvIndex].mateIn != null) {
                                nfo.mateIn = infos[0].mateIn;
                            }
                            listener.onBestMove(nfo);
                        }
                    }
                }
            }
        }
        // Clearing these keeps one info line's values from leaking into the next.
        cpScore = null;
        mateScore = null;
        depth = null;
        pvIndex = 0;
        pvBuilder.delete(0, pvBuilder.length());
    }

    public void startReader() {
        Thread readThread = new Thread() {
            @Override
            public void run() {
                if (process == null) return;
                stdout = process.getInputStream();
                if (stdout == null) return;
                // These flags are written on the reader thread.
                searching = true;
                quitting = false;
                BufferedReader reader = new BufferedReader(new InputStreamReader(stdout), 8192);
                String s;
                try {
                    // readLine returns null once the process output closes, ending the loop.
                    while ((s = reader.readLine()) != null) {
                        parseLine(s);
                    }
                } catch (IOException e) {
                    // The reader ends when the engine stream fails
                } finally {
                    // Setting uciOk here releases start if the stream ends before "uciok" arrives.
                    synchronized (lock) {
                        uciOk = true;
                        lock.notifyAll();
                    }
                }
            }
        };
        readThread.setName("UCIEngine-Reader");
        readThread.start();
    }

    /**
     * Returns false when there is no writer or the write fails; a failed write also clears
     * searching.
     */
    public boolean sendCommand(String s) {
        boolean sent;
        try {
            // Reading the field once keeps a quit on another thread from nulling it between the
            // check and the write.
            BufferedWriter out = writer;
            if (out != null) {
                out.write(s);
                out.newLine();
                out.flush();
                sent = true;
            } else {
                sent = false;
            }
        } catch (IOException e) {
            searching = false;
            sent = false;
        }
        return sent;
    }

    public void startSearch(String goCmd) {
        // searching is set only if the go line was actually written.
        if (sendCommand(goCmd)) {
            searching = true;
        }
    }

    public void stopSearch() {
        sendCommand("stop");
        searching = false;
    }

    public void beginSearch(String command, String fen) {
        this.fen = fen;
        stopSearch();
        Game game = ChessGameController.game;
        if (game != null) {
            // Records where the controller's game stood when this position was sent.
            currentNode = game.getCurNode();
        }
        sendCommand(command);
    }


    public interface EngineListener {
        void onError();

        void onClosed();

        void onBestMove(EngineInfo info);

        void onInfo(EngineInfo eng);

    }

}
