package com.fenteria.sync;

import android.content.Context;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.AccountConfig;
import com.fenteria.book.BookDatabase;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.BookReviewDao;
import com.fenteria.reviews.ReviewCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles dirty reviews, uploads the getUnsyncedNotIgnored reviews, and pulls server reviews when
 * the account's review update time differs from the stored one.
 */
public class ReviewSync extends SyncPreferences implements Syncer {
    private static final String LOG_TAG = "j";

    public static final String REVIEW_TIME_KEY = "la_rv_mo_tm";

    private static final Integer BATCH_SIZE = 50;
    BookReviewDao reviewDao;

    /**
     * DAO writes triggered by server callbacks are handed to this pool, not run on the callback's
     * thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Only reviews that have a server reviewId are deleted there. Those without one are skipped and
     * stay as they are. On a reply, the local review is deleted on the executor.
     */
    private void deleteReviewsOnServer(List<BookReview> shallowDeleted) {
        for (final BookReview deletedReview: shallowDeleted) {
            String serverReviewId = deletedReview.reviewId;
            if (serverReviewId != null) {
                BackendClient.fetchReviewDetails(serverReviewId, new ReviewCallback() {
                    @Override
                    public void saveReview(final com.fenteria.backend.domain.BookReview serverReview) {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                reviewDao.delete(deletedReview);
                            }
                        });
                    }

                    @Override
                    public void removeReviewsForBook(String bookId) {

                    }
                });
            }
        }
    }

    /**
     * The load runs asynchronously, so sync() has already stored the new update time before this
     * callback runs.
     */
    private void pullReviewsFromServer() {
        BackendClient.fetchReviews(new ReviewCallback.ReviewLoadCallback() {
            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onReviewsLoaded(List<com.fenteria.backend.domain.BookReview> loadedReviews) {
                if (loadedReviews != null && loadedReviews.size() > 0) {
                    List<BookReview> shallowFreshReviews = new ArrayList<>();
                    for (com.fenteria.backend.domain.BookReview review : loadedReviews) {
                        // The rating is truncated to int, and the local timestamp is the time of
                        // the load, not any server time.
                        BookReview freshReview = new BookReview(review.getBookId(), review.getId(), (int) review.getRating(), review.getTitle(),
                                review.getDescription(), System.currentTimeMillis());
                        freshReview.shouldSync = false;
                        freshReview.dirtyDeleted = false;
                        shallowFreshReviews.add(freshReview);
                    }

                    reviewDao.insertAll(shallowFreshReviews.toArray(new BookReview[0]));
                }


                // Local reviews whose reviewId is missing from the server list are updated, and a
                // null id always counts as missing. When the load is null or empty, this covers
                // every local review but those still waiting for their upload, whose answer may
                // be writing them meanwhile.
                List<BookReview> localReviews = reviewDao.getAll();
                List<BookReview> shallowLocalReviews = filterNewLocalReviews(loadedReviews, localReviews);
                if (shallowLocalReviews.size() > 0) {
                    reviewDao.updateAll(shallowLocalReviews);
                }
            }
        });
    }

    private List<BookReview> filterNewLocalReviews(List<com.fenteria.backend.domain.BookReview> loadedReviews, List<BookReview> localReviews) {
        List<BookReview> result = new ArrayList<>();
        if (localReviews != null && localReviews.size() > 0) {
            for (BookReview localReview : localReviews) {
                String localReviewId = localReview.reviewId;

                if (!Boolean.TRUE.equals(localReview.shouldSync) && !containsReviewId(localReviewId, loadedReviews)) {
                    result.add(localReview);
                }
            }
        }
        return result;
    }

    private boolean containsReviewId(String localReviewId, List<com.fenteria.backend.domain.BookReview> loadedReviews) {
        if (loadedReviews != null) {
            for (com.fenteria.backend.domain.BookReview serverReview : loadedReviews) {
                // A null local id never matches.
                if (localReviewId != null && localReviewId.equals(serverReview.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each review is sent in its own request: a new one is posted for its book, a posted one is
     * updated under its server reviewId. ReviewUploadCallback carries the matching local review to
     * the result.
     */
    private void uploadUnsyncedReviews(List<BookReview> unsyncedReviews) {
        for (BookReview unsyncedReview : unsyncedReviews) {
            if (unsyncedReview.reviewId == null) {
                BackendClient.postBookReview(unsyncedReview.bookId, unsyncedReview, new ReviewUploadCallback(this, unsyncedReview));
            } else {
                BackendClient.updateBookReview(unsyncedReview.reviewId, unsyncedReview, new ReviewUploadCallback(this, unsyncedReview));
            }
        }
    }

    @Override
    public boolean sync(Context rootView) {
        try {
            reviewDao = BookDatabase.getInstance(rootView).getReviewDao();

            AccountConfig accountConfig = BackendClient.loadAccountConfig();

            List<BookReview> shallowDeletedData = reviewDao.getDirty();
            if (shallowDeletedData.size() > 0) {
                deleteReviewsOnServer(shallowDeletedData);
            }

            List<BookReview> unsyncedReviews = reviewDao.getUnsyncedNotIgnored();
            if (unsyncedReviews.size() > 0) {
                uploadUnsyncedReviews(unsyncedReviews);
            }



            long syncedConfigTime = getPreferenceLong(rootView, REVIEW_TIME_KEY);

            // A zero time skips the pull. The time is stored as soon as the load starts, so a pull
            // that fails is not retried until the server time changes again.
            if (accountConfig.getLastReviewUpdateTime() > 0 && accountConfig.getLastReviewUpdateTime() != syncedConfigTime) {
                pullReviewsFromServer();
                putPreferenceLong(rootView, REVIEW_TIME_KEY, accountConfig.getLastReviewUpdateTime());
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
