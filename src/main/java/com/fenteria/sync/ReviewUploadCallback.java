/*
 * Carries one local review and its ReviewSync to the server's reply; saveReview hands the reply to
 * a ReviewSaveTask on that sync's executor, and removeReviewsForBook does nothing.
 */
package com.fenteria.sync;

import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.ReviewCallback;

class ReviewUploadCallback implements ReviewCallback {
    final BookReview review;
    final ReviewSync reviewSync;

    ReviewUploadCallback(ReviewSync reviewSync, BookReview unsyncedReview) {
        this.reviewSync = reviewSync;
        this.review = unsyncedReview;
    }

    @Override
    public void saveReview(com.fenteria.backend.domain.BookReview savedReview) {
        this.reviewSync.executor.execute(new ReviewSaveTask(this, savedReview));
    }

    @Override
    public void removeReviewsForBook(String bookId) {

    }
}
