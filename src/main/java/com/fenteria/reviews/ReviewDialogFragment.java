/*
 * Dialog for posting, editing, deleting or ignoring a book review. newInstance stores the review
 * and two flags as arguments. onCreateDialog reads them back, builds an AlertDialog with a rating
 * bar and a text field, and sends the outcome to the host through ReviewDialogListener. The host
 * Activity has to implement that interface, because onAttach only picks it up from there. The post
 * button is enabled only while at least one star is selected.
 */
package com.fenteria.reviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.util.AppUtils;

import java.lang.reflect.Field;

public class ReviewDialogFragment extends DialogFragment {
    public static final String KEY_REVIEW = "key_review";
    private static final String KEY_IS_IGNORE = "key_is_ignore";
    private static final String KEY_HIDE_NEUTRAL_BTN = "key_hide_neutral_btn";
    private static final String TAG = "b";

    /**
     * Set by show(); updateSubmitButton needs it to be non-null, so it runs only after show or
     * from the rating listener.
     */
    private AlertDialog dialog;
    private ReviewDialogListener listener;
    private BookReview review;
    private boolean isIgnore;
    private boolean hideNeutralButton;
    /**
     * Whole-star rating; 0 means no star is chosen yet.
     */
    private int rating;
    /**
     * One-based index of the hint shown, sent back with both the post and remove callbacks.
     */
    private int hintIndex;

    /**
     * review may be null for a new review; isIgnore makes the neutral button "ignore" rather than
     * "delete"; hideNeutralButton leaves that button out.
     */
    public static ReviewDialogFragment newInstance(BookReview review, boolean isIgnore, boolean hideNeutralButton) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_REVIEW, review);
        args.putBoolean(KEY_IS_IGNORE, isIgnore);
        args.putBoolean(KEY_HIDE_NEUTRAL_BTN, hideNeutralButton);

        ReviewDialogFragment fragment = new ReviewDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateSubmitButton() {
        if (rating <= 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /**
     * Overload taking an Activity; like the Context overload, it leaves listener null when the
     * host does not implement the interface.
     */
    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        if (context instanceof ReviewDialogListener) {
            this.listener = (ReviewDialogListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.review = arguments.getParcelable(KEY_REVIEW);
            isIgnore = arguments.getBoolean(KEY_IS_IGNORE);
            hideNeutralButton = arguments.getBoolean(KEY_HIDE_NEUTRAL_BTN);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_review, null);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(R.string.book_review);
        final EditText editText = (EditText) view.findViewById(R.id.etReview);

        String[] hints = getResources().getStringArray(R.array.write_review_hint);
        // The index is one-based and is shifted down by one for the array lookup, so hintIndex 3
        // shows hints[2].
        hintIndex = AppUtils.randomInt(1, hints.length);
        editText.setHint(hints[hintIndex - 1]);

        RatingBar ratingBar = view.findViewById(R.id.ratingBar);

        // Text and stars are filled in only for a review that already has a rating.
        if (review != null && review.rating != null) {
            editText.setText(review.reviewText);
            ratingBar.setRating(review.rating);
            rating = review.rating;
        }

        // Only on Android 7.0 (N), reflection sets the private AbsSeekBar touch offset to 0.6; if
        // the field cannot be found or set, the trace is printed and the bar keeps its default
        // behaviour.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                Field mTouchProgressOffset =
                        AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
                mTouchProgressOffset.setAccessible(true);
                mTouchProgressOffset.set(ratingBar, 0.6f);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is cut to an int, so 3.5 becomes 3, and the post button is then
                // updated.
                ReviewDialogFragment.this.rating = (int) rating;
                updateSubmitButton();
            }
        });

        dialogBuilder.setPositiveButton(R.string.btn_post, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener the tap only closes the dialog, because AlertDialog buttons
                // dismiss it by default.
                if (ReviewDialogFragment.this.listener != null) {
                    int rating = ReviewDialogFragment.this.rating;
                    String reviewText = editText.getText().toString();

                    // An existing review is changed in place with its title cleared; a new one is
                    // built without a bookId.
                    if (ReviewDialogFragment.this.review != null) {
                        ReviewDialogFragment.this.review.rating = rating;
                        ReviewDialogFragment.this.review.title = null;
                        ReviewDialogFragment.this.review.reviewText = reviewText;
                    } else {
                        ReviewDialogFragment.this.review = new BookReview(rating, null, reviewText);
                    }

                    ReviewDialogFragment.this.listener.onReviewPosted(review, hintIndex);
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (!hideNeutralButton) {
            dialogBuilder.setNeutralButton(isIgnore ? R.string.ignore : R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ReviewDialogFragment.this.listener != null) {
                        // Sends an empty review instead of null so the listener always gets an
                        // object.
                        if (review == null) {
                            review = new BookReview();
                        }
                        ReviewDialogFragment.this.listener.onReviewRemoved(review, isIgnore, hintIndex);
                    }
                }
            });
        }
        // The buttons exist only after show(), so any enabling or disabling has to come after this
        // call.
        dialog = dialogBuilder.show();

        // if dialog is opened for a review which does not exist and also is not for ignore then disable delete button
        if (review == null) {
            if (!isIgnore) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
            }
        }
        // Sets the starting state: disabled for a new review with rating 0, enabled for a review
        // that already has a rating.
        updateSubmitButton();
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ReviewDialogListener) {
            this.listener = (ReviewDialogListener) context;
        }
    }

    /**
     * Implemented by the host Activity; both methods also receive the hint index that was shown.
     */
    public interface ReviewDialogListener {
        void onReviewRemoved(BookReview review, boolean isIgnore, int hintIndex);
        void onReviewPosted(BookReview review, int hintIndex);
    }
}
