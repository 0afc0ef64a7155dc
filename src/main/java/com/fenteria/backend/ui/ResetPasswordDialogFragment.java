/*
 * Shows a dialog asking for an email address and passes the trimmed entry to the host's
 * ResetPasswordListener when the send button is pressed. newInstance stores a prefilled email in
 * the arguments under EMAIL_KEY and onCreateDialog reads it back into the field. The listener is
 * taken from the host in onAttach when it implements the interface. When the dialog appears, the
 * email field takes focus and the soft keyboard is requested.
 */
package com.fenteria.backend.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenteria.ResourceIds;
import com.fenteria.ui.CustomImageButton;
import com.fenteria.util.IconDrawable;
import com.fenteria.util.IconType;

public class ResetPasswordDialogFragment extends DialogFragment {
    /**
     * Argument key shared by newInstance, which writes the email, and onCreateDialog, which reads
     * it.
     */
    public final static String EMAIL_KEY = "em";
    /**
     * Null unless the attached host implements ResetPasswordListener.
     */
    public ResetPasswordListener listener;

    /**
     * Storing the email in the arguments bundle lets it survive the fragment being recreated by
     * the FragmentManager.
     */
    public static ResetPasswordDialogFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(EMAIL_KEY, email);
        ResetPasswordDialogFragment fragment = new ResetPasswordDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The activity must be an AppCompatActivity for the cast to the support FragmentManager.
     */
    public static void showResetDialog(Activity activity, String email) {
        DialogFragment dialogFragment = ResetPasswordDialogFragment.newInstance(email);
        FragmentManager supportFragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        dialogFragment.show(supportFragmentManager, "dlg_reset");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ResetPasswordDialogFragment.ResetPasswordListener) {
            listener = (ResetPasswordDialogFragment.ResetPasswordListener) context;
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        // Arguments are set by newInstance; a null email leaves the field empty, otherwise it is
        // filled trimmed.
        String email = getArguments().getString(EMAIL_KEY);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View messageView = inflater.inflate(ResourceIds.Layout.backend_reset_password, null);
        final EditText emailField = messageView.findViewById(ResourceIds.Id.textEditEmail);
        if (email != null) {
            emailField.setText(email.trim());
        }
        CustomImageButton emailImageView = messageView.findViewById(ResourceIds.Id.imageViewEmail);
        emailImageView.setImageDrawable(new IconDrawable(context, IconType.ENVELOPE, context.getResources().getColor(ResourceIds.Color2.blue_button), 15));
        builder.setView(messageView)
                .setTitle(ResourceIds.String.reset_password)
                .setMessage(ResourceIds.String.msg_reset_password)
                .setPositiveButton(ResourceIds.String.btn_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A DialogInterface listener here means the dialog closes after the click;
                        // the email is sent trimmed and unchecked, even when empty.
                        String email = emailField.getText().toString().trim();
                        listener.requestPasswordReset(email);
                    }
                })
                .setNegativeButton(ResourceIds.String.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        // On show, move focus to the email field and ask for the keyboard.
        dialog.setOnShowListener(di -> focusAndShowKeyboard(emailField, di));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    /**
     * Focus comes first so showSoftInput applies to the email field; the input method manager is
     * checked for null before use.
     */
    private void focusAndShowKeyboard(EditText emailField, DialogInterface di) {
        emailField.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Same check and assignment as the Context overload, so either callback leaves the same host
     * in listener.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ResetPasswordDialogFragment.ResetPasswordListener) {
            listener = (ResetPasswordDialogFragment.ResetPasswordListener) activity;
        }
    }

    /* Implemented by the host that receives the email entered for the password reset. */
    public interface ResetPasswordListener {
        public void requestPasswordReset(String email);
    }
}
