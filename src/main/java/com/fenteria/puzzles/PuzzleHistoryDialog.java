/*
 * Shows puzzle attempt history as a list in a dialog, with a toolbar menu for moving to difficult
 * puzzles and for clearing the history. newInstance puts the list and two flags into the arguments
 * bundle, and onCreateDialog reads them back to build the toolbar, list and adapter. Menu choices
 * open a confirmation MessageDialogFragment tagged with a dialog id. Results for those ids arrive
 * through ActionCallback.onPermissionsResult, which calls the host through PuzzleHistoryListener.
 * A tap tip toast appears on the first two creations, counted in default SharedPreferences.
 */
package com.fenteria.puzzles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.ui.ActionCallback;
import com.fenteria.ui.MessageDialogFragment;
import com.fenteria.util.PrefsUtils;

import java.util.ArrayList;

public class PuzzleHistoryDialog extends DialogFragment implements AdapterView.OnItemClickListener, Toolbar.OnMenuItemClickListener, ActionCallback {

    /**
     * Argument bundle keys: newInstance writes them, and onCreateDialog and setupList read them,
     * so both sides must use these same constants.
     */
    private static final String KEY_LIST = "list";
    private static final String KEY_DIFFICULT = "dff";

    private static final String KEY_HAS_ATTEMPTED = "has_att";

    /**
     * Ids handed to MessageDialogFragment and matched again in onPermissionsResult to tell the two
     * confirmations apart.
     */
    private static final int DIALOG_DIFFICULT = 1;
    private static final int DIALOG_CLEAR = 2;

    /**
     * Preference key for how many times the tap tip has been shown, shared by all openings of this
     * dialog.
     */
    private static final String KEY_TIP_COUNT = "pz_ta_ti";

    /**
     * Copied from the arguments in onCreateDialog. hasDifficultPuzzles decides whether confirming
     * the difficult option skips or only shows a toast; hasAttempted decides whether clearing is
     * offered at all.
     */
    private boolean hasDifficultPuzzles;
    private boolean hasAttempted;

    /**
     * The tip shows while the stored count is below this. It therefore appears on the first two
     * dialog creations (counts 0 and 1) and stops once the count reaches 2.
     */
    private static final int MAX_TIP_SHOWS = 2;

    /**
     * Set in onAttach only when the host implements PuzzleHistoryListener. Otherwise it stays null
     * and onItemClick ignores taps.
     */
    PuzzleHistoryListener listener;
    private static final String TAG = "f";

    public interface PuzzleHistoryListener {
        void clearPuzzleHistory();

        void onPuzzleSelected(int index);

        void skipPuzzle();
    }

    private void showToast(int messageId) {
        Toast.makeText(getContext(), messageId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActionEnd(int dialogId) {

    }


    /**
     * Returns 0 when the count has never been stored.
     */
    private int getTipCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getInt(KEY_TIP_COUNT, 0);
    }

    /**
     * Reads the current count and writes it back plus one, so two calls starting from 0 leave 2.
     */
    private void incrementTipCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int count = getTipCount();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TIP_COUNT, count + 1);
        PrefsUtils.apply(editor);
    }

    /**
     * Rows come from the puzzles field, not from ArrayAdapter's own storage, which the (Context,
     * int) constructor leaves empty. getCount and getView are overridden to read the field.
     */
    static class PuzzleHistoryAdapter extends ArrayAdapter<PuzzleHistory> {

        private final ArrayList<PuzzleHistory> puzzles;
        private final LayoutInflater inflater;

        public PuzzleHistoryAdapter(Context context, LayoutInflater inflater, int textViewResourceId, ArrayList<PuzzleHistory> objects) {
            super(context, textViewResourceId);
            this.puzzles = objects;
            this.inflater = inflater;
        }

        // One extra row for the header
        @Override
        public int getCount() {
            return puzzles.size() + 1;
        }

        enum RowType {
            HEADER, DATA
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header. With five history entries, positions 1 to 5 are data rows
            // for entries 0 to 4.
            RowType type = (position == 0) ? RowType.HEADER : RowType.DATA;
            return type.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            // Reporting two view types means ListView hands getView only a recycled view of the
            // same type, so a header view is never reused as a data row.
            return RowType.values().length;
        }

        /**
         * Header views get a holder too, but getView reads it only for data rows.
         */
        class RowHolder {
            TextView titleView;
            TextView statusView;

            public RowHolder(View base) {
                this.titleView = (TextView) base.findViewById(R.id.txtTitle);
                this.statusView = (TextView) base.findViewById(R.id.txtStatus);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isHeader = getItemViewType(position) == RowType.HEADER.ordinal();
            View view;
            // A recycled view already carries its RowHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                int layoutId = isHeader ? R.layout.row_puzzle_history_header : R.layout.row_puzzle_history;
                view = inflater.inflate(layoutId, parent, false);
                view.setTag(new RowHolder(view));
            } else {
                view = convertView;
            }
            RowHolder holder = (RowHolder) view.getTag();
            if (!isHeader) {
                // Shifts by one to skip the header row.
                PuzzleHistory puzzle = puzzles.get(position - 1);
                holder.titleView.setText(puzzle.getTitle());
                // The status text is the enum constant's name as written in code.
                holder.statusView.setText(puzzle.getStatus().name());
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(puzzle.getImgStatus(), 0, 0, 0);
            }
            return view;
        }
    }

    /**
     * Handles the two confirmation ids. deniedPermissions is not read, and any other id is
     * ignored. When there are no difficult puzzles, the dialog stays open and only a toast
     * appears.
     */
    @Override
    public void onPermissionsResult(int dialogId, String[] deniedPermissions) {
        if (dialogId == DIALOG_DIFFICULT) {
            if (hasDifficultPuzzles) {
                listener.skipPuzzle();
                dismiss();
            } else {
                showToast(R.string.no_difficult_puzzles);
            }
        } else if (dialogId == DIALOG_CLEAR) {
            listener.clearPuzzleHistory();
            showToast(R.string.puzzle_history_cleared);
            dismiss();
        }

    }

    @Override
    public void onActionStart(int dialogId) {

    }

    /**
     * Both onAttach overloads assign the listener the same way. Whichever one the framework calls,
     * the listener is set when the host implements the interface.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof PuzzleHistoryListener) {
            this.listener = (PuzzleHistoryListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because setView makes the AlertDialog the view's container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_puzzle_history, null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.puzzle_history);
        toolbar.inflateMenu(R.menu.menu_puzzle_history);
        toolbar.setOnMenuItemClickListener(this);

        dlg.setView(view);
        // Arguments must already be set, as newInstance does. A dialog created with the plain
        // constructor has none and fails here.
        hasDifficultPuzzles = getArguments().getBoolean(KEY_DIFFICULT);
        hasAttempted = getArguments().getBoolean(KEY_HAS_ATTEMPTED);
        setupList(view);

        // The count is read before it is incremented, so the first creation sees 0, shows the tip
        // and stores 1.
        if (getTipCount() < MAX_TIP_SHOWS) {
            showTip();
            incrementTipCount();
        }
        return dlg.create();
    }

    private void showTip() {
        showToast(R.string.tip_tap_puzzle);
    }

    private void setupList(View view) {
        ArrayList<PuzzleHistory> history = getArguments().getParcelableArrayList(KEY_LIST);
        ListView listView = view.findViewById(R.id.puzzlelist);
        // getView is overridden, so the resource id passed here does not choose the row layout.
        listView.setAdapter(new PuzzleHistoryAdapter(getContext(), LayoutInflater.from(getContext()),
                android.R.id.text1, history));
        listView.setOnItemClickListener(this);
    }

    /**
     * The only place arguments are set. list must not be null, because the adapter's getCount
     * calls size() on it.
     */
    public static PuzzleHistoryDialog newInstance(ArrayList<PuzzleHistory> list, boolean hasDifficultPuzzles, boolean hasAttempted) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_LIST, list);
        args.putBoolean(KEY_DIFFICULT, hasDifficultPuzzles);
        args.putBoolean(KEY_HAS_ATTEMPTED, hasAttempted);
        PuzzleHistoryDialog dialog = new PuzzleHistoryDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (listener != null) {
            if (i != PuzzleHistoryAdapter.RowType.HEADER.ordinal()) {
                listener.onPuzzleSelected(i - 1);
                dismiss();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_solved_failed) {
            MessageDialogFragment.newDialog(PuzzleHistoryDialog.this,
                    getString(R.string.solve_difficult_puzzles),
                    getString(R.string.msg_solve_difficult_puzzles),
                    R.string.yes, R.string.cancel,
                    DIALOG_DIFFICULT).show(getChildFragmentManager(), "dlg_difficult");
        } else if (itemId == R.id.menu_clear_history) {
            // With no attempts there is nothing to clear, so a toast takes the place of the
            // confirmation.
            if (hasAttempted) {
                MessageDialogFragment.newDialog(PuzzleHistoryDialog.this,
                        getString(R.string.clear_history),
                        getString(R.string.msg_clear_history),
                        R.string.yes, R.string.cancel,
                        DIALOG_CLEAR).show(getChildFragmentManager(), "dlg_clear");
            } else {
                showToast(R.string.msg_no_puzzles_to_clear);
            }
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PuzzleHistoryListener) {
            listener = (PuzzleHistoryListener) activity;
        }
    }

}
