/*
 * Names the columns of the book table "b" and the integer flag values stored in them.
 * BookDatabaseHelper builds and upgrades the table with these names, and its ALTER statements
 * spell some of them as literals.
 */
package com.fenteria.db;

public interface BookColumns {
    String BOOK_TABLE = "b";
    String BOOK_ID_COLUMN = "b_i";
    String TITLE_COLUMN = "t";
    String AUTHOR_COLUMN = "a";
    String DESCRIPTION_COLUMN = "d";
    String IMAGE_COLUMN = "i";
    String CHESS_DATA_COLUMN = "chs";
    String CATEGORY_COLUMN = "c";

    /**
     * Both sample inserts still write it as 0, and the created schema keeps it.
     */
    @Deprecated
    String SORT_COLUMN = "s";
    String IS_SAMPLE_COLUMN = "i_s";
    int SAMPLE_YES = 1;
    int SAMPLE_NO = 0;
    /**
     * Matches the 'Main' default of the folder column in the created table and in the version-10
     * ALTER.
     */
    String DEFAULT_FOLDER = "Main";
    String DOWNLOAD_URL_COLUMN = "d_u";
    String GROUP_NUMBER_COLUMN = "g_n";
    String PUBLISHER_COLUMN = "p";
    String FOLDER_COLUMN = "f";
    String DELETED_COLUMN = "dd";
    int DELETED_FALSE = 0;
    int DELETED_TRUE = 1;
    String PUZZLES_COLUMN = "pz";
    int PUZZLES_ON = 1;
    int PUZZLES_OFF = 0;
    String DESCRIPTION_ALT_COLUMN = "desa";
    int DESCRIPTION_ALT_ON = 1;
    int DESCRIPTION_ALT_OFF = 0;
    String LAST_USED_COLUMN = "la_us";
    String USE_COUNT_COLUMN = "us_ct";
    String CHAPTER_INDEX_COLUMN = "ch_in";
    String IS_DISPLAYED_COLUMN = "is_di";
    int DISPLAYED_ON = 1;
    String GTM_COLUMN = "gtm";
    int GTM_ON = 1;
    int GTM_OFF = 0;
    String DISPLAY_MODE_COLUMN = "di_mo";
    String AUTO_POSITION_COLUMN = "au_po";
}
