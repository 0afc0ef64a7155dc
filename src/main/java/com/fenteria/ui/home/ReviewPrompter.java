/*
 * Decides when to offer the Play in-app review dialog, keeping a call counter and a reviewed flag
 * in default shared preferences. shouldPromptReview reads the count, returns true only when it
 * equals the threshold, and increments and saves the count while the user is not marked reviewed.
 * requestReview asks Play for review info, launches the flow if that request succeeded, and marks
 * the user reviewed once the flow completes, which forces later checks to false.
 */
package com.fenteria.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.fenteria.util.PrefsUtils;

public class ReviewPrompter {
    private static final String LOG_TAG = "c";

    /**
     * Compared with ==, so exactly one call can return true: counting starts at 1, the tenth call
     * sees 10 and returns true, and later calls see 11, 12 and so on.
     */
    private static final int REVIEW_THRESHOLD = 10;
    private static final String REVIEW_COUNT_KEY = "ak_rev_ct";
    private static String REVIEWED_KEY = "hv_ak_ap_rev";
    private final SharedPreferences prefs;

    public ReviewPrompter(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void markAsReviewed(Context context) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putBoolean(REVIEWED_KEY, true);
        PrefsUtils.apply(e);
    }

    private int getReviewCount() {
        return prefs.getInt(REVIEW_COUNT_KEY, 1);
    }

    private boolean isThresholdReached(int count) {
        return count == REVIEW_THRESHOLD;
    }

    private boolean isReviewed() {
        return prefs.getBoolean(REVIEWED_KEY, false);
    }

    private void onReviewFlowDone(Activity activity, Task<Void> task) {
        // Sets the flag on any completion of the launched flow, successful or not.
        markAsReviewed(activity);
    }

    private void launchReviewFlow(ReviewManager reviewManager, Activity activity, Task<ReviewInfo> task) {
        // A failed info request launches nothing and leaves the reviewed flag unset.
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(task1 -> onReviewFlowDone(activity, task1));
        }

    }

    private void saveReviewCount(int count) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(REVIEW_COUNT_KEY, count);
        PrefsUtils.apply(e);
    }

    public boolean shouldPromptReview() {
        boolean shouldPromptReview;
        int count = getReviewCount();
        boolean reviewed = isReviewed();
        shouldPromptReview = isThresholdReached(count);

        // Once reviewed, the counter stops advancing and the result is false even at the
        // threshold.
        if (!reviewed) {
            count++;
            saveReviewCount(count);
        } else
            shouldPromptReview = false;
        return shouldPromptReview;

    }

    public void requestReview(Activity activity) {
        // Request the review info, then launch the in-app review flow with it.
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> launchReviewFlow(reviewManager, activity, task));
    }
}
