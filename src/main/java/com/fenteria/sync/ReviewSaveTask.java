package com.fenteria.sync;

import com.fenteria.backend.domain.BookReview;

/**
 * Runs on the ReviewSync executor once the server has saved a review. It copies the server id when
 * one is given, clears the upload flag, then updates the local row.
 */
class ReviewSaveTask implements Runnable {
    final ReviewUploadCallback uploadCallback;
    final BookReview serverReview;

    ReviewSaveTask(ReviewUploadCallback reviewUploadCallback, BookReview serverReview) {
        this.uploadCallback = reviewUploadCallback;
        this.serverReview = serverReview;
    }

    @Override
    public void run() {
        if (serverReview != null) {
            this.uploadCallback.review.reviewId = serverReview.getId();
        }
        this.uploadCallback.review.shouldSync = false;
        this.uploadCallback.reviewSync.reviewDao.update(this.uploadCallback.review);
    }
}
