/*
 * Receives the server's markup reply for one chapter and hands the store work to the presenter's
 * executor. A reply with no markup list goes to ChapterMarkupsFailureTask, and any other goes to
 * ChapterMarkupsSaveTask. Network failures are ignored, so the stored markups already shown stay.
 */
package com.fenteria.book;

import com.fenteria.backend.domain.ChapterMarkups;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ChapterMarkupsCallback implements  Callback<ChapterMarkups> {
    final BookPresenter presenter;
    final int chapterNo;
    final String chapterKey;

    ChapterMarkupsCallback(final BookPresenter presenter, final int chapterNo, final String chapterKey) {
        this.presenter = presenter;
        this.chapterNo = chapterNo;
        this.chapterKey = chapterKey;
    }

    @Override
    public void onResponse(Call<ChapterMarkups> call, Response<ChapterMarkups> response) {
        if(response == null || response.body() == null || response.body().getMarkups() == null ) {
            presenter.executor.submit(new ChapterMarkupsFailureTask(this));
            return;
        }
        presenter.executor.submit(new ChapterMarkupsSaveTask(this, response));

    }

    @Override
    public void onFailure(Call<ChapterMarkups> call, Throwable t) {
    }
}
