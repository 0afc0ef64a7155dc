/*
 * Shows the results of a guess-the-move session in an alert dialog, with a session section and an
 * optional overall section. newInstance puts both scorecards into the fragment arguments so
 * onCreateDialog can read them back, and either attach overload keeps the host as the listener if
 * it implements Listener.
 */
package com.fenteria.guessthemove;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenteria.R;

public class ScorecardDialogFragment extends DialogFragment {

    private static final String SESSION_KEY = "session";
    private static final String OVERALL_KEY = "overall";

    private Listener listener;

    /**
     * The overall card may be null; both cards are stored as Parcelables so they survive
     * recreation of the fragment.
     */
    public static ScorecardDialogFragment newInstance(Scorecard session, Scorecard overall) {
        ScorecardDialogFragment fragment = new ScorecardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(SESSION_KEY, session);
        bundle.putParcelable(OVERALL_KEY, overall);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener is kept only when the host implements Listener; otherwise closing the
        // dialog notifies nobody.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        Scorecard session = bundle.getParcelable(SESSION_KEY);
        Scorecard overall = bundle.getParcelable(OVERALL_KEY);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.guess_the_move_complete);

        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_scorecard, null);

        View layoutOverall = root.findViewById(R.id.layoutOverall);

        TextView tvAccuracy = root.findViewById(R.id.tvAccuracy);
        TextView tvCorrect = root.findViewById(R.id.tvCorrect);
        TextView tvAttempts = root.findViewById(R.id.tvAttempts);
        TextView tvDuration = root.findViewById(R.id.tvDuration);
        TextView tvPerMoveTime = root.findViewById(R.id.tvMoveTime);

        bindScorecard(tvAccuracy, tvCorrect, tvAttempts, tvDuration, tvPerMoveTime, session);

        // The overall section is made visible and filled only when an overall card was supplied.
        if (overall != null) {
            layoutOverall.setVisibility(View.VISIBLE);
            TextView tvOverallAccuracy = root.findViewById(R.id.tvOverallAccuracy);
            TextView tvOverallCorrect = root.findViewById(R.id.tvOverallCorrect);
            TextView tvOverallAttempts = root.findViewById(R.id.tvOverallAttempts);
            TextView tvOverallDuration = root.findViewById(R.id.tvOverallDuration);
            TextView tvOverallMoveTime = root.findViewById(R.id.tvOverallMoveTime);

            bindScorecard(tvOverallAccuracy, tvOverallCorrect,
                    tvOverallAttempts, tvOverallDuration, tvOverallMoveTime, overall);
        }

        builder.setView(root);

        // The close button calls the listener's showHint.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.showHint();
                }
            }
        });

        return builder.create();
    }

    /**
     * Dismissal also calls showHint, so closing the dialog in any way notifies the host.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.showHint();
        }
    }

    /**
     * Older attach callback that takes an Activity, handled the same way as the Context overload.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    /**
     * Fills the five text views with one card's values through formatted string resources.
     */
    private void bindScorecard(TextView tvAccuracy, TextView tvCorrect, TextView tvAttempts,
                               TextView tvDuration, TextView tvPerMoveTime, Scorecard scorecard) {
        tvAccuracy.setText(getString(R.string.accuracy_s, scorecard.accuracy));
        tvCorrect.setText(getString(R.string.correct_s, scorecard.correct));
        tvAttempts.setText(getString(R.string.attempts_s, scorecard.attempts));
        tvDuration.setText(getString(R.string.duration_s, scorecard.duration));
        tvPerMoveTime.setText(getString(R.string.per_move_time_s, scorecard.perMoveTime));
    }

    public interface Listener {
        void showHint();
    }
}
