/*
 * Shows a single-choice dialog of two sort orders with the current order preselected, reports the
 * tapped order to the host, then closes. The order is kept as a Serializable argument, so it is
 * still there when the framework recreates the fragment through the no-argument constructor. Taps
 * are reported only when the host implements SortListener.
 */
package com.fenteria.mybooks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenteria.ResourceIds;

public class SortDialogFragment extends DialogFragment {
    private static final String ARG_SORT_BY = "sortBy";
    private SortOrder sortBy;
    private SortListener presenter;

    /**
     * Constant order must follow the dialog items: RECENT_TOP is ordinal 0 (sort_recent),
     * TITLE_A_Z is 1 (sort_az).
     */
    public enum SortOrder {RECENT_TOP, TITLE_A_Z}

    /**
     * Needed by the framework for recreation; sortBy is then read back from the arguments.
     */
    public SortDialogFragment() {
    }

    public SortDialogFragment(SortOrder sortBy) {
        this.sortBy = sortBy;
        Bundle args = new Bundle();
        args.putSerializable(ARG_SORT_BY, sortBy);
        setArguments(args);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both onAttach overloads set the listener; a host that does not implement SortListener
        // leaves it null, so taps only dismiss.
        if (context instanceof SortListener) {
            presenter = (SortListener) context;
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, so the order has to come in through
        // the one-argument constructor.
        sortBy = (SortOrder) requireArguments().getSerializable(ARG_SORT_BY);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.String.sort_books)
                .setSingleChoiceItems(new CharSequence[]{getString(ResourceIds.String.sort_recent), getString(ResourceIds.String.sort_az)}, sortBy.ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            // which is the tapped item index, turned back into the enum by
                            // ordinal.
                            presenter.onSortSelected(SortOrder.values()[which]);
                        }
                        SortDialogFragment.this.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SortListener) {
            presenter = (SortListener) activity;
        }
    }

    public interface SortListener {
        void onSortSelected(SortOrder sortOrder);
    }
}
