/*
 * Shows the spaced-repetition cards passed to newInstance as a scrollable list of rows. Each row
 * shows a title, a due date and a small board, and has buttons to train the card, open it or
 * delete it. The cards are read from the fragment arguments in onCreateDialog, and
 * updateEmptyState then chooses between the list and an empty layout. Train and open actions go to
 * the host through LinesListener and then dismiss the dialog. A delete is confirmed first and sent
 * to BackendClient; a reply removes the card from the shared list, refreshes the view and reports
 * the new due count to the host.
 */
package com.fenteria.positiontrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenteria.R;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.controller.ChessGameController;
import com.fenteria.ui.BoardView;
import com.fenteria.controller.BoardController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PositionTrainerLinesDialog extends DialogFragment {
    private static final String TAG = "l";
    /**
     * The same list object is handed to every LinesAdapter and changed by the delete callback, so
     * a removal here is what the adapter sees. It is null when the fragment has no arguments.
     */
    ArrayList<SpacedRepCard> cards;
    RecyclerView recyclerView;
    /**
     * Set in onAttach only when the host implements LinesListener; every caller checks it for
     * null.
     */
    LinesListener listener;
    private LinearLayout noDataLayout;

    public PositionTrainerLinesDialog() {
        // Required empty public constructor
    }

    class LinesAdapter extends RecyclerView.Adapter<LinesAdapter.LineViewHolder> {

        private List<SpacedRepCard> cards;

        public LinesAdapter(List<SpacedRepCard> repertoireItems) {
            cards = repertoireItems;
        }

        /**
         * Gives the plain default color of a view, or black when it has no color list, so a "train
         * early" button can match the delete button.
         */
        private int textColorOf(TextView textView) {
            ColorStateList textColors = textView.getTextColors();
            return null != textColors ? textColors.getDefaultColor() : Color.BLACK;
        }

        /**
         * A user color of 1 flips the board bytes before display; 0 and 2 show the FEN as parsed.
         */
        private void showBoard(BoardView boardView, String endFen, int userColor) {
            byte[] board = ChessGameController.fenToBoard(endFen);
            if (userColor == 1) {
                board = BoardController.flipBoard(board);
            }
            boardView.setBoard(board);
        }

        /**
         * Only the piece-placement field is compared, so the standard start matches whatever side
         * to move, castling or counters follow it.
         */
        private boolean isStartPosition(String fen) {
            return fen.startsWith("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR");
        }

        private void onTrainClicked(SpacedRepCard card, boolean due, View v) {
            // A card that is not yet due is trained with early set to true.
            trainCard(card, !due);
        }

        private void onCardClicked(SpacedRepCard card, View v) {
            selectCard(card);
        }

        private void onDeleteClicked(SpacedRepCard card, int position, LineViewHolder holder, View v) {
            confirmDelete(card, position, holder);
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LineViewHolder holder, int position) {
            // Views are recycled, so every colored property is set in both branches; without the
            // reset a row that was due could leave its accent color on a later row that is not.
            final SpacedRepCard card = cards.get(position);
            holder.title.setText(card.getTitle());
            holder.dueDate.setText(formatDate(card.getDue()));
            // a line that starts from the initial position shows its end position instead
            String fen = isStartPosition(card.getFen()) ? card.getEndFen() : card.getFen();
            showBoard(holder.boardView, fen, card.getUserColor());
            // A due value of 0 or less is never due, and formatDate shows it as an empty string.
            boolean due = isDue(card.getDue());
            if (due) {
                holder.dueDate.setTextColor(ContextCompat.getColor(
                        holder.itemView.getContext(), R.color.colorAccent));
            } else {
                // Reset to default
                holder.dueDate.setTextColor(holder.defaultDueDateColors);
            }
            holder.trainNowButton.setText(due ? R.string.train_now : R.string.train_early);
            holder.trainNowButton.setTextColor(due ?
                    ContextCompat.getColor(holder.itemView.getContext(),
                            R.color.colorAccent) : textColorOf(holder.deleteButton));
            // Listeners are set again on each bind so the lambdas capture the card now bound to
            // this row.
            holder.trainNowButton.setOnClickListener(v -> onTrainClicked(card, due, v));
            holder.boardView.setOnClickListener(v -> onCardClicked(card, v));
            holder.deleteButton.setOnClickListener(v -> onDeleteClicked(card, position, holder, v));
        }

        @NonNull
        @Override
        public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row its layout params and
            // leaves attaching to RecyclerView.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.repertoire_card_item, parent, false);
            return new LineViewHolder(view);
        }

        /**
         * Caches the row's views; defaultDueDateColors is taken when the holder is built, before
         * any accent color is applied, so bind can restore it.
         */
        public class LineViewHolder
                extends RecyclerView.ViewHolder {

            TextView title, dueDate;
            BoardView boardView;
            Button trainNowButton, deleteButton;
            ProgressBar deleteProgress;
            ColorStateList defaultDueDateColors;

            public LineViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.cardTitleTextView);
                dueDate = itemView.findViewById(R.id.dueDateTextView);
                boardView = itemView.findViewById(R.id.boardView);
                boardView.showCoordinates = false;
                trainNowButton = itemView.findViewById(R.id.trainNowButton);
                deleteButton = itemView.findViewById(R.id.deleteButton);
                deleteProgress = itemView.findViewById(R.id.deleteProgressBar);
                defaultDueDateColors = dueDate.getTextColors();
            }
        }
    }

    /**
     * The negative button has no listener, so Cancel only closes the alert and nothing is sent.
     */
    private void confirmDelete(SpacedRepCard item, int position, LinesAdapter.LineViewHolder holder) {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.delete_line_with_title, item.getTitle()))
                .setMessage(R.string.msg_delete_line)
                .setPositiveButton(R.string.delete,
                        (dialog, which) ->
                                onDeleteConfirmed(holder, item, position, dialog, which))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Sends the card's book id and its id as a string; the result arrives through the callback.
     */
    private void deleteLine(SpacedRepCard lineToDelete, SpacedRepCallbacks.LineActionReceiver callback) {
        BackendClient.submitSpacedRepAction(lineToDelete.getBookId(),
                String.valueOf(lineToDelete.getId()), callback);
    }

    /**
     * Builds a new layout manager and adapter on each call; updateEmptyState calls this whenever
     * the list is non-empty, so every update redraws all rows.
     */
    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LinesAdapter adapter = new LinesAdapter(cards);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Takes epoch milliseconds and formats them in the device locale on a 12-hour clock with
     * AM/PM. A value of 0 or less gives an empty string.
     */
    private String formatDate(long date) {
        String strDate = "";
        if (date > 0) {
            Date dt = new Date(date);
            strDate = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault())
                    .format(dt);
        }
        return strDate;
    }

    private void selectCard(SpacedRepCard card) {
        if (null != listener) {
            listener.openCardChapter(card);
        }
        // The dialog closes even when no listener is attached.
        dismiss();
    }

    /**
     * Example: a due time of 0 gives false whatever the clock says; a positive due time one
     * millisecond in the past gives true.
     */
    private boolean isDue(long date) {
        return date > 0 && System.currentTimeMillis() > date;
    }

    /**
     * Handle positive deletion
     */
    private void onDeleteConfirmed(LinesAdapter.LineViewHolder holder, SpacedRepCard item, int position, DialogInterface dialog, int which) {
        // The delete button is swapped for a progress bar while the request runs; only the error
        // path swaps them back.
        holder.deleteButton.setVisibility(View.GONE);
        holder.deleteProgress.setVisibility(View.VISIBLE);
        // attempt to delete
        deleteLine(item, new SpacedRepCallbacks.LineActionReceiver() {
            @Override
            public void onLineReceived(SRLineActionResponse response) {
                // Only a non-null response changes the list; a null one leaves the card in place.
                if (null != response) {
                    // item deleted
                    int index = cards.indexOf(item);
                    if (index >= 0) {
                        cards.remove(index);
                        recyclerView.getAdapter().notifyItemRemoved(index);
                    }
                    // When the last card is gone this swaps in the empty layout; otherwise it
                    // rebuilds the adapter.
                    updateEmptyState();
                    if (null != listener) {
                        // Passes the server's count of lines still due so the host can update its
                        // own display.
                        listener.onDueLinesCount(response.getLinesDue());
                    }
                }
            }

            @Override
            public void onLineReceiveError(String errorMsg) {
                holder.deleteProgress.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Deletion failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the list under the key that onCreateDialog reads. The system recreates the fragment
     * through the empty constructor, and the list comes back with the arguments.
     */
    public static PositionTrainerLinesDialog newInstance(ArrayList<SpacedRepCard> repLines) {
        PositionTrainerLinesDialog f = new PositionTrainerLinesDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("repLines", repLines);
        f.setArguments(args);
        return f;
    }

    private void trainCard(SpacedRepCard item, boolean early) {
        if (null != listener) {
            listener.onTrainCard(item, early);
        }
        dismiss();
    }

    /**
     * Needs recyclerView and noDataLayout, so it must run only after onCreateDialog has found
     * them. A null or empty list shows the empty layout.
     */
    final void updateEmptyState() {
        if (null != cards && cards.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            setupList();
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both onAttach overloads apply the same check, so the listener is set through whichever
        // one the framework calls.
        if (context instanceof LinesListener) {
            listener = (LinesListener) context;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LinesListener) {
            listener = (LinesListener) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with no parent because AlertDialog hosts it through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.position_trainer_lines, null);
        recyclerView = view.findViewById(R.id.repertoireRecyclerView);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        if (null != getArguments()) {
            cards = getArguments().getParcelableArrayList("repLines");
        }

        builder.setView(view);
        builder.setTitle(R.string.your_position_trainer_lines);
        // Runs after the views are found and the cards are read, because it uses both.
        updateEmptyState();
        return builder.create();
    }

    /**
     * Implemented by the host activity; every call is made just before the dialog dismisses
     * itself, or after a delete succeeds.
     */
    public interface LinesListener {
        /**
         * Show train card screen
         *
         * @param card  card to train
         * @param early whether training early (before due date)
         */
        void onTrainCard(SpacedRepCard card, boolean early);

        /**
         * Show card
         *
         * @param card card to show
         */
        void openCardChapter(SpacedRepCard card);

        /**
         * When user deletes a line, this list should get updated too
         *
         * @param linesDue number of training lines due
         */
        void onDueLinesCount(int linesDue);
    }
}
