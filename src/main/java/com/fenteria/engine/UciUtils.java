package com.fenteria.engine;

import android.content.Context;

import chesspresso.position.Position;

public class UciUtils {

    public static final String INFO = "info";
    public static final String INFO_STRING = "info string";
    public static final String PV_MARKER = " pv ";
    public static final String DEPTH_MARKER = " depth ";
    public static final String CP_MARKER = " cp ";
    public static final String MATE_MARKER = " mate ";
    public static final String MULTIPV_MARKER = " multipv ";
    public static final String SET_MULTIPV_2 = "setoption name MultiPV value 2";
    public static final String SET_MULTIPV_FORMAT = "setoption name MultiPV value %d";
    public static final String BESTMOVE_PREFIX = "bestmove ";
    public static final String SET_EVAL_FILE_FORMAT = "setoption name EvalFile value %s";
    public static final String SET_EVAL_FILE_SMALL_FORMAT = "setoption name EvalFileSmall value %s";
    public static final String GO = "go";
    public static final String GO_DEPTH = "depth";
    public static final String GO_INFINITE = "infinite";
    public static final String GO_MOVETIME = "movetime";

    public static char encodeMove(String m, Position tmpPos) {
        if (m.length() < 4 || m.length() > 5) return '\u0001';

        int frStr = parseSquare(m.substring(0, 2));
        int toStr = parseSquare(m.substring(2, 4));
        if (frStr < 0 || toStr < 0) return '\u0001';

        char prFlag;
        if (m.length() == 5) prFlag = m.charAt(4);
        else prFlag = ' ';

        int prPiece;
        switch (prFlag) {
            case ' ':
                prPiece = 0;
                break;
            case 'q':
                prPiece = 4;
                break;
            case 'n':
                prPiece = 1;
                break;
            case 'r':
                prPiece = 3;
                break;
            case 'b':
                prPiece = 2;
                break;
            default:
                return '\u0001';
        }

        // Reuse chesspresso's move encoding
        return tmpPos.getMove(frStr, toStr, prPiece);
    }

    public static String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    public static final int squareIndex(int file, int rank) {
        return rank * 8 + file;
    }

    public static final int parseSquare(String sqString) {
        int rank, file;
        file = sqString.charAt(0) - 'a';
        rank = sqString.charAt(1) - '1';
        if (file < 0 || file > 7 || rank < 0 || rank > 7) return -1;
        return squareIndex(file, rank);
    }

    public static final int fileOf(int sq) {
        return sq & 7;
    }

    public static final int rankOf(int sq) {
        return sq >> 3;
    }

}
