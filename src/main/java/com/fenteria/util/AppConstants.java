package com.fenteria.util;

import com.fenteria.ResourceIds;

/**
 * App-wide constants. Server addresses are read from the one server setting, the system property
 * fenteria.server (this machine by default), when the class loads.
 */
public class AppConstants {
    private static final String SERVER = System.getProperty("fenteria.server", "http://127.0.0.1:8080");

    /** Chess Publishing login; LoginTask appends "username=..&password=..". */
    public static final char[] CHESS_PUB_API_ROOT = (SERVER + "/chesspub/login?").toCharArray();
    /** Fetches the %s url through the server when a direct download fails. */
    public static final String FALLBACK_URL_FORMAT = SERVER + "/fallback?url=%s";

    /** Zip passwords: bundled samples, downloaded samples, bought books without details, imported books. */
    public static final char[] ZIP_PASSWORD = "fenteria-bundled".toCharArray();
    public static final char[] SAMPLE_PASSWORD = "fenteria-sample".toCharArray();
    public static final char[] DEFAULT_PASSWORD = "fenteria-book".toCharArray();
    public static final char[] CHAPTER_FILTER = "fenteria-import".toCharArray();

    /**
     * The bundled sample books: asset zip, id (also the title; the catalogue's id, lowercase as the store
     * keeps ids), author, chapter files, cover asset.
     */
    public static final String[] BOOK_ZIP_NAMES = {"opening_principles.zip", "endgame_essentials.zip", "tactics_primer.zip"};
    public static final String[] BOOK_IDS = {"opening principles", "endgame essentials", "tactics primer"};
    public static final String[] AUTHORS = {"Fenteria", "Fenteria", "Fenteria"};
    public static final String[][] CHESS_DATA = {
            {"0.html", "1.html", "2.html", "3.html"},
            {"0.html", "1.html", "2.html", "3.html"},
            {"0.html", "1.html", "2.html", "3.html"}};
    public static final String[] ASSET_PATHS = {"thumbnails/opening_principles.png",
            "thumbnails/endgame_essentials.png", "thumbnails/tactics_primer.png"};

    /** Chess Publishing subscriptions "com.fenteria.chesspub" + number of sections. */
    public static final String[] CHESSPUB_IDS = {"1", "3", "6", "12"};

    /** Start position: index row*8+col from the top left, 1x white and 2x black, x = P1 N2 B3 R4 Q5 K6. */
    public static final byte[] INITIAL_BOARD = {
            24, 22, 23, 25, 26, 23, 22, 24,
            21, 21, 21, 21, 21, 21, 21, 21,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            11, 11, 11, 11, 11, 11, 11, 11,
            14, 12, 13, 15, 16, 13, 12, 14};
    /** Board colour schemes 0..3 (3 draws maple bitmaps). */
    public static final String[] LIGHT_SQUARE_COLORS = {"#F0D9B5", "#EEEED2", "#DEE3E6", "#E8C99B"};
    public static final String[] DARK_SQUARE_COLORS = {"#B58863", "#769656", "#8CA2AD", "#A97A50"};
    /** Board piece fonts by font index; index 2 draws PIECE_IMAGES instead. */
    public static final String[] FONT_FILES = {"fonts/chess_alpha.ttf", "fonts/chess_merida.ttf", "fonts/chess_alpha.ttf"};
    /** In BoardView.pieceIndex order: white K Q R B N P, then black K Q R B N P. */
    public static final int[] PIECE_IMAGES = {
            ResourceIds.Drawable2.wk, ResourceIds.Drawable2.wq, ResourceIds.Drawable2.wr,
            ResourceIds.Drawable2.wb, ResourceIds.Drawable2.wn, ResourceIds.Drawable2.wp,
            ResourceIds.Drawable2.bk, ResourceIds.Drawable2.bq, ResourceIds.Drawable2.br,
            ResourceIds.Drawable2.bb, ResourceIds.Drawable2.bn, ResourceIds.Drawable2.bp};

    /**
     * The section mask (as text) a Chess Publishing subscription stands for when its purchase
     * carries no payload: the first n sections of "com.fenteria.chesspub" + n.
     */
    public static String getTitleForSku(String productId) {
        int sections = Integer.parseInt(productId.replace("com.fenteria.chesspub", ""));
        return String.valueOf((1 << sections) - 1);
    }
}
