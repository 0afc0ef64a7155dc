/*
 * Builds JavaScript calls from Java values and runs them in a WebView, each public method naming
 * one page function and passing its arguments through call. No result comes back to Java, so none
 * of these methods can tell whether the page function ran. PageTheme maps the reader themes to
 * their key strings and back.
 */
package com.fenteria.util;

import android.webkit.WebView;

import com.fenteria.notes.NotesVO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Calls into the page script (book.js, which the reader adds to every chapter). Each method runs
 * the book.js function of the same name with its arguments as JSON values.
 */
public class WebViewScripts {
    private static final Gson GSON = new Gson();

    /** Reader themes; the key names the stylesheet asset (key + ".css"). */
    public enum PageTheme {
        LIGHT("light"),
        DARK("dark"),
        SEPIA("sepia"),
        GRAY("gray");

        private final String key;

        PageTheme(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /** The theme with this key; LIGHT for an unknown or null key. */
        public static PageTheme fromKey(String key) {
            // A linear scan over the four themes; equals is called on the theme's own key, so a
            // null argument matches nothing and falls through to LIGHT.
            for (PageTheme theme : values()) {
                if (theme.key.equals(key)) {
                    return theme;
                }
            }
            return LIGHT;
        }
    }

    public static void enableQuizMode(WebView view) {
        call(view, "enableQuizMode");
    }

    public static void disableQuizMode(WebView view) {
        call(view, "disableQuizMode");
    }

    public static void scrollToBookmarkChild(WebView view, int childIndex) {
        call(view, "scrollToBookmarkChild", childIndex);
    }

    /**
     * Because the index is an Integer, a null index is passed to the page as JSON null.
     */
    public static void scrollToChild(WebView view, Integer childIndex) {
        call(view, "scrollToChild", childIndex);
    }

    public static void setBoardSize(WebView view, int size, boolean layoutVersion2) {
        call(view, "setBoardSize", size, layoutVersion2);
    }

    public static void showNote(WebView view, NotesVO note) {
        // The note's id, child index and text are passed as three separate arguments, in that
        // order.
        call(view, "showNote", note.noteId, note.childIndex, note.getText());
    }

    public static void removeNote(WebView view, String noteId) {
        call(view, "removeNote", noteId);
    }

    public static void applyMarkup(WebView view, JsonElement markData, String markupId) {
        call(view, "applyMarkup", markData, markupId);
    }

    public static void applyTextMarkup(WebView view, String text) {
        call(view, "applyTextMarkup", text);
    }

    public static void removeMarkup(WebView view, String markupId) {
        call(view, "removeMarkup", markupId);
    }

    public static void removeAllMarkups(WebView view) {
        call(view, "removeAllMarkups");
    }

    public static void highlightText(WebView view, String text) {
        call(view, "highlightText", text);
    }

    public static void refreshScripts(WebView view) {
        call(view, "refreshScripts");
    }

    private static void call(WebView view, String function, Object... args) {
        // Each argument goes through Gson, so call(view, "setBoardSize", 320, true) builds
        // setBoardSize(320,true); and a String is written as a quoted JSON string with its quotes
        // escaped.
        StringBuilder js = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            js.append(i > 0 ? "," : "").append(GSON.toJson(args[i]));
        }
        // The null callback discards the script's result; WebView expects evaluateJavascript to be
        // called on the UI thread.
        view.evaluateJavascript(js.append(");").toString(), null);
    }
}
