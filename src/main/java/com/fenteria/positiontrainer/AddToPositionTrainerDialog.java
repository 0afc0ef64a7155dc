/*
 * Dialog that lets the user save a line of moves from the current game as a spaced-repetition
 * card. newInstance packs the arguments, and onCreateDialog reads them back and fills the move
 * list, the spinner and the radio groups. Each radio or spinner change updates the shared
 * moveFilter, customIndex and userSide fields, then redraws the coloured move preview. Pressing
 * save calls submit, which checks the input and sends a card built from those same fields through
 * BackendClient. The SaveResultListener callbacks then hide the progress bar and report to the
 * DialogListener.
 */
package com.fenteria.positiontrainer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenteria.ResourceIds.Id;
import com.fenteria.ResourceIds.Layout;
import com.fenteria.ResourceIds;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.positiontrainer.PositionTrainerMoveData.MoveData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AddToPositionTrainerDialog extends DialogFragment implements SpacedRepCallbacks.SaveResultListener {

    private static final String TAG = "g";

    /**
     * Callbacks to the host; onSaved receives the backend response together with the move
     * selection mode that was used for that save.
     */
    public interface DialogListener {
        void onCancelled();
        void onSaved(SRLineActionResponse response, MoveSelection filter);
    }

    private EditText nameEditText;
    private RadioGroup moveFilterGroup;
    private Spinner moveSpinner;
    private RadioGroup sideGroup;
    private TextView moveListView;
    private TextView nameErrorView;
    private ProgressBar progressBar;

    private PositionTrainerMoveData moveData;
    private DialogListener listener;
    /**
     * Stays false until the spinner's first selection event has been swallowed in
     * setupMoveSpinner.
     */
    private boolean spinnerReady;
    private String bookId;
    private String chapter;
    private int childIndex;
    private String title = "";
    private MoveSelection moveFilter = MoveSelection.ALL;
    /**
     * Index into moves of the first move kept when moveFilter is CUSTOM; it equals the spinner
     * position.
     */
    private int customIndex = 0;
    private SideFilter userSide = SideFilter.WHITE;
    /**
     * Moves in game order, oldest first, so the last entry is the chosen move; every selection
     * ends on it.
     */
    private List<MoveData> moves;
    private boolean valid = true;

    /**
     * Redraws the preview with the user's moves in bold green and the rest in grey, then locks the
     * side buttons when the selection is only the last move.
     */
    private void updateMoveList() {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        List<MoveData> selected = getSelectedMoves();
        for (int i = 0; i < selected.size(); i++) {
            String move = selected.get(i).getSanMove();
            int start = sb.length();
            sb.append(move).append("  ");
            // end leaves out the second trailing space, so each span covers the move plus one
            // space; "Nf3" appended at 0 gives a span over 0 to 4.
            int end = sb.length() - 1;
            if (isMoveHighlighted(i)) {
                sb.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        0);
                sb.setSpan(
                        new ForegroundColorSpan(getResources().getColor(android.R.color.holo_green_dark)),
                        start,
                        end,
                        0);
            }
            else {
                sb.setSpan(
                        new ForegroundColorSpan(getResources().getColor(android.R.color.darker_gray)),
                        start,
                        end,
                        0);
            }
        }

        moveListView.setText(sb);

        // CHOSEN, or CUSTOM starting at the last index, leaves a single move whose side is fixed
        // by who played it, so the side choice is disabled.
        boolean disable = moveFilter == MoveSelection.CHOSEN ||
                (moveFilter == MoveSelection.CUSTOM && customIndex == moves.size() - 1);
        for (int i = 0; i < sideGroup.getChildCount(); i++) {
            sideGroup.getChildAt(i).setEnabled(!disable);
        }
    }

    private void updateSideSelection() {
        if (userSide == SideFilter.WHITE) {
            sideGroup.check(Id.whiteRadioButton);
        }
        else if (userSide == SideFilter.BLACK) {
            sideGroup.check(Id.blackRadioButton);
        }
        else {
            sideGroup.check(Id.bothRadioButton);
        }
    }

    /**
     * Joins the selected moves in engine format with single spaces and drops the trailing space;
     * an empty selection gives an empty string.
     */
    private String buildMovesText() {
        StringBuilder sb = new StringBuilder();
        for (MoveData move : getSelectedMoves()) {
            sb.append(move.getEngineMove());
            sb.append(" ");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns the position before the first selected move. Each MoveData holds the FEN after its
     * move, so the entry just before the selection gives it, and the start FEN is used when there
     * is none. For example, CUSTOM with customIndex 3 reads moves[2].
     */
    private String getStartFen() {
        if (moveFilter == MoveSelection.ALL) {
            return moveData.getStartFEN();
        }
        else if (moveFilter == MoveSelection.CUSTOM) {
            if (moves.size() == 1 || customIndex == 0) {
                return moveData.getStartFEN();
            }
            else {
                return moves.get(customIndex - 1).getFen(); // previous
            }
        }
        else {
            if (moves.size() == 1) {
                return moveData.getStartFEN();
            }
            else {
                return moves.get(moves.size() - 2).getFen();
            }
        }
    }

    /**
     * Same as buildMovesText but in SAN, in the same order, so both strings line up move for move.
     */
    private String buildSanText() {
        StringBuilder sb = new StringBuilder();
        for (MoveData move : getSelectedMoves()) {
            sb.append(move.getSanMove());
            sb.append(" ");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Every selection ends at the last move; subList returns a live view of moves, not a copy.
     */
    private List<MoveData> getSelectedMoves() {
        if (moveFilter == MoveSelection.ALL) {
            return moves;
        }
        else if (moveFilter == MoveSelection.CUSTOM) {
            return moves.subList(customIndex, moves.size());
        }
        else {
            return moves.subList(moves.size() - 1, moves.size());
        }
    }

    /**
     * Decides whether the move at this index within the current selection is one the user plays.
     */
    private boolean isMoveHighlighted(int index) {
        List<MoveData> selected = getSelectedMoves();
        if (moveFilter == MoveSelection.CHOSEN) {
             return index == selected.size() - 1;
        }
        else {
            if (userSide == SideFilter.BOTH) {
                return true;
            }

            // Highlights the moves of the user's side, based on move parity.
            boolean moveColor = moveData.getMoveColor() != 0;
            // The last selected move was played by the moveColor side, so a move shares that side
            // when its distance from the end is even. Example: moveColor 0, three moves, user
            // WHITE gives selectedEven false, so indices 0 and 2 are highlighted.
            boolean selectedEven = selected.size() % 2 == 0;
            boolean userWhite = userSide == SideFilter.WHITE;
            boolean indexEven = index % 2 == 0;

            boolean result;
            if (moveColor) {
                if (selectedEven) {
                    result = userWhite == indexEven;
                }
                else {
                    result = userWhite != indexEven;
                }
            }
            else {
                if (selectedEven) {
                    result = userWhite != indexEven;
                }
                else {
                    result = userWhite == indexEven;
                }
            }

            return result;
        }
    }

    /**
     * Stores the trimmed name in title, which buildSpacedRepCard reads, so submit calls this
     * first; a blank or whitespace-only name shows the error view.
     */
    private boolean validateName() {
        title = nameEditText.getText().toString().trim();
        valid = !title.isEmpty();
        nameErrorView.setVisibility(valid ? View.GONE : View.VISIBLE);
        return valid;
    }

    private void onCancelClicked(DialogInterface dialogInterface, int id) {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void onSaveClicked(View v) {
        submit();
    }

    /**
     * Runs on show because AlertDialog creates its buttons only then; this click listener replaces
     * auto-dismiss, so the dialog stays open on a failed check or a pending save.
     */
    private void hookSaveButton(AlertDialog dialog, DialogInterface di) {
        Button saveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        saveButton.setOnClickListener(this::onSaveClicked);
    }

    /**
     * CHOSEN forces the side to whoever played the last move, since only that side has a move to
     * train; checking the radio button also fires onSideChanged.
     */
    private void onMoveFilterChanged(RadioGroup radioGroup, int i) {
        if (i == Id.allMovesRadioButton) {
            moveFilter = MoveSelection.ALL;
        }
        else if (i == Id.chosenMoveRadioButton) {
            moveFilter = MoveSelection.CHOSEN;
            userSide = moveData.getMoveColor() == 0 ? SideFilter.WHITE : SideFilter.BLACK;
            updateSideSelection();
        }
        else if (i == Id.customMoveRadioButton) {
            moveFilter = MoveSelection.CUSTOM;
        }

        updateMoveList();
    }

    private void onSideChanged(RadioGroup radioGroup, int i) {
        if (i == Id.whiteRadioButton) {
            userSide = SideFilter.WHITE;
        }
        else if (i == Id.blackRadioButton) {
            userSide = SideFilter.BLACK;
        }
        else if (i == Id.bothRadioButton) {
            userSide = SideFilter.BOTH;
        }

        updateMoveList();
    }

    /**
     * Packs the arguments into a Bundle so they survive fragment re-creation; onCreateDialog reads
     * them back under the same keys.
     */
    public static AddToPositionTrainerDialog newInstance(
            PositionTrainerMoveData srData,
            String bookId,
            String chapter,
            int childIndex
    ) {
        AddToPositionTrainerDialog dialog = new AddToPositionTrainerDialog();
        Bundle args = new Bundle();
        args.putParcelable("srData", srData);
        args.putString("bookId", bookId);
        args.putString("chapter", chapter);
        args.putInt("childIndex", childIndex);
        dialog.setArguments(args);
        return dialog;
    }

    @NotNull
    private SpacedRepCard buildSpacedRepCard() {
        // Colour code for the card: WHITE 0, BLACK 1, BOTH 2.
        int color;
        if (userSide == SideFilter.WHITE) {
            color = 0;
        }
        else if (userSide == SideFilter.BLACK) {
            color = 1;
        }
        else {
            color = 2;
        }

        String startFen = getStartFen();
        // Reads the field moves, because the local String named moves starts on the next line;
        // every selection ends on this last move.
        String endFen = moves.get(moves.size() - 1).getFen();
        String moves = buildMovesText();
        String san = buildSanText();

        SpacedRepCard card = new SpacedRepCard();
        card.setBookId(bookId);
        card.setChapter(chapter);
        card.setChildIndex(childIndex);
        card.setFen(startFen);
        card.setEndFen(endFen);
        card.setMoves(moves);
        card.setSan(san);
        card.setUserColor(color);
        card.setTitle(title);
        card.setType(0);
        return card;
    }

    /**
     * Adds one SAN entry per move, in the order of moves, so a spinner position maps directly to
     * customIndex.
     */
    private void setupMoveSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (MoveData moveData : moves) {
            adapter.add(moveData.getSanMove());
        }
        moveSpinner.setAdapter(adapter);
        moveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignore the initial selection made when the adapter is set.
                if (!spinnerReady) {
                    spinnerReady = true;
                    return;
                }

                // customIndex is set before the radio check because that check fires
                // onMoveFilterChanged, which redraws using the new index.
                customIndex = i;
                moveFilter = MoveSelection.CUSTOM;
                updateMoveList();
                moveFilterGroup.check(Id.customMoveRadioButton);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupListeners() {
        moveFilterGroup.setOnCheckedChangeListener(this::onMoveFilterChanged);
        sideGroup.setOnCheckedChangeListener(this::onSideChanged);
    }

    /**
     * Hiding the progress bar lets submit run again; the host gets the response and the filter
     * that was used, then the dialog is dismissed.
     */
    @Override
    public void onSaveResponse(SRLineActionResponse response) {
        progressBar.setVisibility(View.GONE);
        if (listener != null) {
            listener.onSaved(response, moveFilter);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View root = inflater.inflate(Layout.add_to_position_trainer, null);

        nameEditText = root.findViewById(Id.variationNameEditText);
        moveFilterGroup = root.findViewById(Id.moveSelectionRadioGroup);
        moveSpinner = root.findViewById(Id.moveSelectionSpinner);
        sideGroup = root.findViewById(Id.sideSelectionRadioGroup);
        moveListView = root.findViewById(Id.moveListTextView);
        nameErrorView = root.findViewById(Id.variationNameErrorTextView);
        progressBar = root.findViewById(Id.saveProgressBar);

        Bundle args = getArguments();
        if (args != null) {
            moveData = args.getParcelable("srData");
            bookId = args.getString("bookId");
            chapter = args.getString("chapter");
            childIndex = args.getInt("childIndex");

            if (moveData != null) {
                // Defaults the side to the player of the last move, with colour 0 mapped to WHITE.
                userSide = moveData.getMoveColor() == 0 ? SideFilter.WHITE : SideFilter.BLACK;
                moves = moveData.getMoves();
            }
        }

        setupMoveSpinner();
        setupListeners();
        updateMoveList();
        updateSideSelection();

        // The positive button gets a null listener here; its real handler is attached in
        // hookSaveButton.
        builder
                .setView(root)
                .setPositiveButton(
                        ResourceIds.String.btn_save,
                        null)
                .setNegativeButton(
                        ResourceIds.String.cancel,
                        this::onCancelClicked);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> hookSaveButton(dialog, di));
        return dialog;
    }

    /**
     * The error message is not shown; the user sees a generic toast and can save again because the
     * progress bar is hidden.
     */
    @Override
    public void onSaveError(String error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), ResourceIds.String.error_unknown, Toast.LENGTH_LONG).show();
    }

    public void submit() {
        // A visible progress bar marks a save in flight, so repeated taps are ignored until a
        // callback hides it.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!validateName()) {
            return;
        }

        // A single move played by the side opposite the user leaves nothing to train, e.g. white
        // made the last move (colour 0) and the user picked BLACK.
        if (getSelectedMoves().size() == 1 && ((moveData.getMoveColor() == 0 && userSide == SideFilter.BLACK) ||
                (moveData.getMoveColor() == 1 && userSide == SideFilter.WHITE))) {
            Toast.makeText(getContext(), ResourceIds.String.no_move_to_train, Toast.LENGTH_SHORT).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        BackendClient.submitSpacedRepCard(buildSpacedRepCard(), this);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * ALL keeps every move, CHOSEN only the last one, and CUSTOM runs from customIndex to the end.
     */
    public enum MoveSelection {
        ALL,
        CHOSEN,
        CUSTOM
    }

    /**
     * The side the user plays; BOTH highlights every move in the preview.
     */
    public enum SideFilter {
        WHITE,
        BLACK,
        BOTH
    }
}
