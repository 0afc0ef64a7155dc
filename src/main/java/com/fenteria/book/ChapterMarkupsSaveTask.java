/*
 * Turns the server's markup list for a chapter into local Markup rows stamped with the current
 * time and this chapter's key. Only entries of type "markup" that have a data map are kept. When
 * at least one is kept, the chapter's stored markups are replaced by them; then the view is
 * cleared and loadMarkups reloads and shows the store's list.
 */
package com.fenteria.book;

import com.fenteria.backend.domain.ChapterMarkups;
import com.fenteria.markups.Markup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

class ChapterMarkupsSaveTask implements Runnable {
    final ChapterMarkupsCallback callback;
    final Response response;

    ChapterMarkupsSaveTask(final ChapterMarkupsCallback callback, final Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        List<Markup> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        String text, markupData;

        for (com.fenteria.backend.domain.Markup markup : ((ChapterMarkups) response.body()).getMarkups()) {
            if (markup.getType().equalsIgnoreCase("markup") && markup.getData() != null) {
                text = markup.getData().get("text");
                markupData = markup.getData().get("markupData");
                list.add(new Markup(markup.getId(), callback.presenter.bookId, callback.chapterNo, callback.chapterKey, text, now, markupData));
            }
        }

        // An empty result leaves the stored markups as they are.
        if (list.size() > 0) {
            callback.presenter.markupStore.deleteChapterMarkups(callback.presenter.bookId, callback.chapterNo);
            callback.presenter.markupStore.saveAll(list);
        }
        callback.presenter.view.removeMarkupsDelayed(0);

        callback.presenter.loadMarkups(callback.chapterNo);
    }
}
