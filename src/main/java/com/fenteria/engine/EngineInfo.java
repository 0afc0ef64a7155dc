/*
 * Holds one engine search report, where isMate selects whether mateIn or centipawns is the score,
 * and prints it as a one-line debug string.
 */
package com.fenteria.engine;

public class EngineInfo {
    private static final String SEPARATOR = " ";
    public Integer depth;
    public String pv = "";
    public String bestMove;
    public Integer centipawns;


    /**
     * When true, toString leads with "(#n)" from mateIn; otherwise it leads with centipawns, e.g.
     * "(35) depth=20".
     */
    public boolean isMate;
    public Integer mateIn;
    public int multiPvIndex;
    public String rawPv;

    @Override
    public String toString() {
        if (isMate) {
            return "(#" + mateIn + ") depth=" + depth + "  " + pv + " best: " + bestMove + " centi: " + centipawns + " matein: " + mateIn;
        } else {
            return "(" + centipawns + ") depth=" + depth + "  " + pv + " best: " + bestMove + " centi: " + centipawns + " matein: " + mateIn;

        }
    }
}
