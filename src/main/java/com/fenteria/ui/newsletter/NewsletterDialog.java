/*
 * Shows the newsletter prompt as a DialogFragment. The static show method puts the title, message
 * and source into the fragment's arguments, onAttach takes the host as the listener, and
 * onCreateDialog builds an AlertDialog from those arguments. The checkbox and the Subscribe button
 * both report through the listener, while Cancel only closes the dialog.
 */
package com.fenteria.ui.newsletter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenteria.R;

import app.analytics.AnalyticsEvents;

/**
 * Newsletter prompt: a message, "don't ask again" and Subscribe. Both choices go to the host
 * activity, which must implement NewsletterDialogListener.
 */
public class NewsletterDialog extends DialogFragment {
    /**
     * The same tag is used by show to add the fragment and by isShowing to look it up.
     */
    private static final String TAG = "dlg_newsletter";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SOURCE = "source";

    private NewsletterDialogListener listener;

    public interface NewsletterDialogListener {
        void onDontAskChanged(boolean checked);

        /**
         * The user chose Subscribe; source tells where the prompt was shown.
         */
        void logBookView(AnalyticsEvents.NewsletterEvents.NewsletterSource source);
    }

    /**
     * The host must be a FragmentActivity, or the cast throws ClassCastException.
     */
    public static void show(Activity activity, int titleRes, int messageRes,
                             AnalyticsEvents.NewsletterEvents.NewsletterSource source) {
        NewsletterDialog dialog = new NewsletterDialog();
        // The values go into arguments rather than fields because arguments are restored when the
        // fragment is recreated, for example after rotation.
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE, messageRes);
        // The source enum travels as a Serializable and is cast back in onCreateDialog.
        args.putSerializable(ARG_SOURCE, source);
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    public static boolean isShowing(Activity activity) {
        // show commits its transaction asynchronously, so this can return false right after show
        // until the fragment manager has run it.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TAG) != null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement NewsletterDialogListener makes this cast throw. onAttach
        // runs before onCreateDialog, so listener is already set when the callbacks below are
        // wired.
        listener = (NewsletterDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AnalyticsEvents.NewsletterEvents.NewsletterSource source =
                (AnalyticsEvents.NewsletterEvents.NewsletterSource) args.getSerializable(ARG_SOURCE);
        View view = requireActivity().getLayoutInflater().inflate(R.layout.layout_newsletter, null);
        ((TextView) view.findViewById(R.id.tvNewsletterMessage)).setText(args.getInt(ARG_MESSAGE));
        CheckBox dontAsk = view.findViewById(R.id.chkDontAsk);
        // Each toggle is reported at once, whether or not the user then presses Subscribe.
        dontAsk.setOnCheckedChangeListener((button, checked) -> listener.onDontAskChanged(checked));
        // The positive button passes the source taken from the arguments to logBookView. A null
        // listener on Cancel just dismisses the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setView(view)
                .setPositiveButton(R.string.btn_subscribe, (d, which) -> listener.logBookView(source))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
