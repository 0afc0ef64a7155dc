/*
 * Builds the BookClosed analytics event, adding the reader's display settings to the common book
 * keys from BookEvent.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class BookClosedEvent extends BookEvent implements AnalyticsEvents.BookClosedEvents {
    /**
     * May be null; log then sends only the book keys.
     */
    private final BookSettings settings;

    public BookClosedEvent(String bookId, String bookName, String chNo, String chapterFile, boolean isSample, BookSettings settings) {
        super(bookId, bookName, chNo, chapterFile, isSample);
        this.settings = settings;
    }

    public void log(Context context) {
        EventParams eventParams = buildParams();
        if (settings != null) {
            // theme goes in as the PageTheme object itself, not its name() string as enums are
            // sent elsewhere in these events.
            eventParams.put("theme", settings.theme)
                    .put("margin", settings.margin)
                    .put("book_board_size", settings.boardSize);
            // fontSettings is checked separately, so settings without fonts still report theme,
            // margin and book_board_size but leave font_size and font_index out.
            if (settings.fontSettings != null) {
                eventParams.put("font_size", settings.fontSettings.fontSize)
                        .put("font_index", settings.fontSettings.fontIndex);
            }
        }
        track(context, "BookClosed", eventParams.getParams());
    }
}
