/*
 * Plain holder for display settings that BookClosedEvent copies into its event; the font part sits
 * in a nested class and may be null.
 */
package com.fenteria.analytics.events;

import com.fenteria.util.WebViewScripts.PageTheme;

public class BookSettings {
    public FontSettings fontSettings;
    public PageTheme theme;
    public int margin;
    /**
     * Sent as book_board_size.
     */
    public int boardSize;

    public BookSettings(PageTheme theme, int margin, FontSettings fontSettings, int boardSize) {
        this.theme = theme;
        this.margin = margin;
        this.fontSettings = fontSettings;
        this.boardSize = boardSize;
    }

    public static class FontSettings {
        public int fontSize;
        public int fontIndex;

        /**
         * Arguments come in size, index order.
         */
        public FontSettings(int size, int index) {
            this.fontSize = size;
            this.fontIndex = index;
        }
    }
}
