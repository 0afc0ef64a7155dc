/*
 * Callbacks that save, remove and load reviews using the backend domain BookReview, not the local
 * Room entity.
 */
package com.fenteria.reviews;

import java.util.List;

public interface ReviewCallback {
    void saveReview(com.fenteria.backend.domain.BookReview bookReview);

    void removeReviewsForBook(String bookUid);

    interface ReviewLoadCallback {
        void onReviewsLoaded(List<com.fenteria.backend.domain.BookReview> reviewList);

        void onLoadFailed();
    }
}
