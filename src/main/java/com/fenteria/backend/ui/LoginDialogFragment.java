/*
 * Shows a sign-in dialog with e-mail and password fields and passes sign-in, sign-up and password
 * reset requests to the host's LoginFragment.Listener. newInstance stores the last used e-mail in
 * the arguments, and onAttach takes the host as listener. onCreateDialog prefills the e-mail, sets
 * the icons and link handling, and wires the buttons. When the dialog is shown, the e-mail field
 * takes focus and the keyboard is requested.
 */
package com.fenteria.backend.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.fenteria.ResourceIds;
import com.fenteria.backend.BackendClient;
import com.fenteria.login.LoginFragment;
import com.fenteria.ui.CustomImageButton;
import com.fenteria.util.IconDrawable;
import com.fenteria.util.IconType;

public class LoginDialogFragment extends DialogFragment {
    /**
     * The argument key under which newInstance stores the prefill e-mail and onCreateDialog reads
     * it back.
     */
    private static final String LAST_EMAIL_KEY = "la_em";
    private static final String TAG = "j";
    /**
     * Null until onAttach finds a host that implements LoginFragment.Listener; every button except
     * Cancel calls it.
     */
    private LoginFragment.Listener listener;

    /**
     * Focuses the field and asks the input method to show its keyboard; SHOW_IMPLICIT makes this a
     * request the system may decline, and a missing InputMethodManager simply skips it.
     */
    private void showKeyboard(EditText editText, DialogInterface wdThis) {
        editText.requestFocus();
        Context context = requireContext();
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The e-mail goes into the arguments so it is kept if the fragment is recreated; a null value
     * later leaves the field empty.
     */
    public static LoginDialogFragment newInstance(String lastEmail) {
        Bundle args = new Bundle();
        args.putString(LAST_EMAIL_KEY, lastEmail);
        LoginDialogFragment dialogFragment = new LoginDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * The activity must be an AppCompatActivity, since it is cast to reach the support fragment
     * manager.
     */
    public static void showLoginDialog(Activity activity, String lastEmail) {
        DialogFragment dialog = newInstance(lastEmail);
        dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "dlg_login");
    }

    /**
     * Takes the host as listener only if it implements LoginFragment.Listener; the Activity
     * overload below makes the same check.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof LoginFragment.Listener) {
            listener = (LoginFragment.Listener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle bundle) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(ResourceIds.Layout.backend_signin, null);
        final EditText emailView = view.findViewById(ResourceIds.Id.textEditEmail);
        final EditText passwordView = view.findViewById(ResourceIds.Id.textEditPassword);
        TextView forgotPassword = view.findViewById(ResourceIds.Id.resetPassword);
        TextView tos = view.findViewById(ResourceIds.Id.tvTos);
        TextView pp = view.findViewById(ResourceIds.Id.tvPP);
        tos.setMovementMethod(LinkMovementMethod.getInstance());
        pp.setMovementMethod(LinkMovementMethod.getInstance());
        // The e-mail variation combined with the text class gives the address field an e-mail
        // keyboard layout.
        emailView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

        // Only newInstance sets the arguments, so the fragment must be created through it for
        // getArguments() to return a bundle.
        String email = getArguments().getString(LAST_EMAIL_KEY);
        if (email != null) {
            emailView.setText(email);
        }
        CustomImageButton imageView =
                view.findViewById(ResourceIds.Id.imageViewEmail);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.ENVELOPE, context.getResources().getColor(ResourceIds.Color2.blue_button), 15));
        imageView =
                view.findViewById(ResourceIds.Id.imageViewPassword);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.KEY, context.getResources().getColor(ResourceIds.Color2.blue_button), 15));
        builder.setView(view)
                .setNeutralButton(ResourceIds.String.new_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        listener.navigateToSignUp();
                    }
                })
                .setTitle(ResourceIds.String.login_to_fc)
                .setPositiveButton(ResourceIds.String.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The address is lowercased and kept in BackendClient.overrideEmail, and
                        // that same value goes to signIn, so mixed-case input is sent in lower
                        // case while the password is sent untouched.
                        BackendClient.overrideEmail = emailView.getText().toString().toLowerCase();
                        listener.signIn(BackendClient.overrideEmail, passwordView.getText().toString());
                    }
                })
                .setNegativeButton(ResourceIds.String.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before handing the typed e-mail, which may be empty, to the
                // host's forgotPassword.
                dialog.dismiss();
                listener.forgotPassword(emailView.getText().toString());
            }
        });
        // Runs once the window is on screen, when the field can take focus and the keyboard
        // request can succeed.
        dialog.setOnShowListener(
                (wdThis) -> showKeyboard(emailView, wdThis)
        );
        // Also asks the window to show the soft keyboard when it gains focus, in addition to the
        // request made on show.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginFragment.Listener) {
            listener = (LoginFragment.Listener) activity;
        }
    }
}
