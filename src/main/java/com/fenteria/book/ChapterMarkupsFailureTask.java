/*
 * Runs when the server returns no markup list: the chapter's stored markups are deleted and the
 * view clears its markups with a delay of 1200.
 */
package com.fenteria.book;

class ChapterMarkupsFailureTask implements Runnable {
    final ChapterMarkupsCallback callback;

    ChapterMarkupsFailureTask(final ChapterMarkupsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.presenter.markupStore.deleteChapterMarkups(callback.presenter.bookId, callback.chapterNo);
        callback.presenter.view.removeMarkupsDelayed(1200);
    }
}
