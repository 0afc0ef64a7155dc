/*
 * Shows a dialog that asks the user to pick a side and reports the choice to the hosting activity.
 * The dialog is built from an inflated layout that has two buttons. The host is captured as a
 * SideChosenListener when the fragment attaches. A click then passes 0 for the white button or 1
 * for any other view, and closes the dialog.
 */
package com.fenteria.guessthemove;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenteria.ResourceIds;

public class ChooseSideDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only in onAttach, and left null if the host does not implement the interface; clicks are
     * then ignored and the dialog stays open.
     */
    private SideChosenListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.String.choose_side);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        //noinspection ConstantConditions
        View view = inflater.inflate(ResourceIds.Layout.dialog_choose_side, null);
        builder.setView(view);
        // Both buttons route to this fragment's onClick, which tells them apart only by view id.
        view.findViewById(ResourceIds.Id.btnChooseWhite).setOnClickListener(this);
        view.findViewById(ResourceIds.Id.btnChooseBlack).setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SideChosenListener)
            listener = (SideChosenListener) context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SideChosenListener)
            listener = (SideChosenListener) activity;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int id = v.getId();
            // 0 = white, 1 = black
            listener.onSideChosen(id == ResourceIds.Id.btnChooseWhite ? 0 : 1);
            dismiss();
        }
    }

    public interface SideChosenListener {
        void onSideChosen(int userSide);
    }
}
