/*
 * Shows a sign-up form in a dialog, checks the entered email and password when OK is pressed, and
 * hands valid input to the host's sign-up listener. onCreateDialog builds the AlertDialog with
 * null handlers for the Clear and OK buttons, and DialogShowListener attaches View click listeners
 * to them once the dialog is shown. Because of this, a failed check keeps the dialog open and
 * shows a toast, while a passing one calls the listener and dismisses it. The listener field is
 * filled in onAttach only when the host implements LoginFragment.SignUpListener.
 * postRegisterRequest is a separate static path that builds a RegisterAccountRequest and posts it
 * on the default EventBus.
 */
package com.fenteria.backend.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenteria.ResourceIds;
import com.fenteria.backend.BackendUtils;
import com.fenteria.backend.domain.RegisterAccountRequest;
import com.fenteria.login.LoginFragment;
import com.fenteria.notifs.PushTokenManager;
import com.fenteria.ui.CustomImageButton;
import com.fenteria.util.DeviceIdUtils;
import com.fenteria.util.IconDrawable;
import com.fenteria.util.IconType;

import events.RegisterRequestEvent;

import org.greenrobot.eventbus.EventBus;

public class RegisterDialogFragment extends DialogFragment {

    /**
     * Stays null unless the attached host implements SignUpListener; a successful submit calls
     * through it.
     */
    LoginFragment.SignUpListener listener;

    public static void postRegisterRequest(String emailStr, String passwordStr, String firstNameStr, String lastNameStr, Activity activity, boolean showDialogAfterError) {
        RegisterAccountRequest registerAccountRequest = new RegisterAccountRequest();
        registerAccountRequest.setEmail(emailStr.toLowerCase());
        registerAccountRequest.setPassword(passwordStr);
        registerAccountRequest.setFirstName(firstNameStr);
        registerAccountRequest.setLastName(lastNameStr);
        registerAccountRequest.setDeviceId(DeviceIdUtils.getDeviceId(activity).toString());
        registerAccountRequest.setCloudMessagingToken(PushTokenManager.getInstance().getToken(activity));
        registerAccountRequest.setOsVersion(Build.VERSION.RELEASE);
        EventBus.getDefault().post(new RegisterRequestEvent(registerAccountRequest, activity, showDialogAfterError));
    }

    /**
     * The cast means the activity must be an AppCompatActivity; the tag "dlg_register" names this
     * dialog in the support FragmentManager.
     */
    public static void showRegisterDialog(Activity activity) {
        DialogFragment dialogFragment = new RegisterDialogFragment();
        FragmentManager supportFragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        dialogFragment.show(supportFragmentManager, "dlg_register");
    }

    /**
     * Takes the host as listener only if it implements SignUpListener; the Activity overload
     * further down makes the same assignment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof LoginFragment.SignUpListener) {
            listener = (LoginFragment.SignUpListener) context;
        }
    }

    /**
     * Inflates the sign-up layout, sets icons and input types, and builds the dialog; button
     * behaviour beyond Cancel is wired later by DialogShowListener.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View messageView = inflater.inflate(ResourceIds.Layout.backend_signup, null);

        EditText emailField = messageView.findViewById(ResourceIds.Id.textEditEmail);
        EditText passwordField = messageView.findViewById(ResourceIds.Id.textEditPassword);
        EditText repeatPasswordField = messageView.findViewById(ResourceIds.Id.textEditRepeatPassword);
        EditText firstNameField = messageView.findViewById(ResourceIds.Id.textEditFirstName);
        EditText lastNameField = messageView.findViewById(ResourceIds.Id.textEditLastName);

        TextView termsView = messageView.findViewById(ResourceIds.Id.tvTos);
        TextView ppView = messageView.findViewById(ResourceIds.Id.tvPP);
        // LinkMovementMethod makes links inside the terms and privacy texts respond to taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        ppView.setMovementMethod(LinkMovementMethod.getInstance());

        // Email variation of the text input type so the keyboard offers an email layout.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        CustomImageButton emailImageView = messageView.findViewById(ResourceIds.Id.imageViewEmail);
        // Email and first password icons are drawn in blue_button; the repeat-password and name
        // icons below use light_pink.
        emailImageView.setImageDrawable(new IconDrawable(context, IconType.ENVELOPE, context.getResources().getColor(ResourceIds.Color2.blue_button), 15));
        CustomImageButton passwordImageView = messageView.findViewById(ResourceIds.Id.imageViewPassword);
        passwordImageView.setImageDrawable(new IconDrawable(context, IconType.KEY, context.getResources().getColor(ResourceIds.Color2.blue_button), 15));
        CustomImageButton repeatPasswordImageView = messageView.findViewById(ResourceIds.Id.imageViewRepeatPassword);
        repeatPasswordImageView.setImageDrawable(new IconDrawable(context, IconType.KEY, context.getResources().getColor(ResourceIds.Color2.light_pink), 15));

        CustomImageButton firstNameImageView = messageView.findViewById(ResourceIds.Id.imageViewFirstName);
        CustomImageButton lastNameImageView = messageView.findViewById(ResourceIds.Id.imageViewLastName);
        firstNameImageView.setImageDrawable(new IconDrawable(context, IconType.USER, context.getResources().getColor(ResourceIds.Color2.light_pink), 15));
        lastNameImageView.setImageDrawable(new IconDrawable(context, IconType.USER, context.getResources().getColor(ResourceIds.Color2.light_pink), 15));

        // Neutral and positive buttons get their listeners on show so they can keep the dialog open
        builder.setView(messageView)
                .setTitle(ResourceIds.String.cloud_registration)
                .setNeutralButton(ResourceIds.String.clear, null)
                .setPositiveButton(ResourceIds.String.ok, null)
                .setNegativeButton(ResourceIds.String.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        // The field references are handed over here because getButton only returns the button
        // views after the dialog has been shown.
        dialog.setOnShowListener(new DialogShowListener(this, emailField, passwordField, firstNameField, context, repeatPasswordField, lastNameField));
        // Requests that the soft keyboard be visible when the dialog window gains focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    /**
     * Same check and assignment as the Context overload, so either callback leaves the same host
     * in listener.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoginFragment.SignUpListener) {
            listener = (LoginFragment.SignUpListener) activity;
        }
    }

    /**
     * Carries the fragment, context and all five fields so the two nested click listeners can
     * reach them through their owner reference.
     */
    static class DialogShowListener implements DialogInterface.OnShowListener {
        final RegisterDialogFragment fragment;
        final EditText emailField;
        final EditText passwordField;
        final EditText firstNameField;
        final Context context;
        final EditText repeatPasswordField;
        final EditText lastNameField;

        DialogShowListener(RegisterDialogFragment fragment, EditText emailField, EditText passwordField,
                           EditText firstNameField, Context context, EditText repeatPasswordField, EditText lastNameField) {
            this.fragment = fragment;
            this.emailField = emailField;
            this.passwordField = passwordField;
            this.firstNameField = firstNameField;
            this.context = context;
            this.repeatPasswordField = repeatPasswordField;
            this.lastNameField = lastNameField;
        }

        @Override
        public void onShow(final DialogInterface dialog) {
            // View click listeners replace the buttons' default handling, which would close the
            // dialog on every click; this way the dialog closes only when
            // SubmitRegistrationListener calls dismiss.
            AlertDialog alertDialog = (AlertDialog) dialog;
            Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            button.setOnClickListener(new ClearFieldsListener(this));

            Button submitButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            submitButton.setOnClickListener(new SubmitRegistrationListener(this, dialog));

            // Focus the email field first so showSoftInput targets it; the input method manager
            // can be null, hence the check.
            emailField.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        /**
         * Empties all five fields and leaves the dialog open.
         */
        static class ClearFieldsListener implements View.OnClickListener {
            final DialogShowListener owner;

            ClearFieldsListener(DialogShowListener owner) {
                this.owner = owner;
            }

            @Override
            public void onClick(View view) {
                owner.emailField.setText("");
                owner.passwordField.setText("");
                owner.firstNameField.setText("");
                owner.repeatPasswordField.setText("");
                owner.lastNameField.setText("");
            }
        }

        /**
         * Validates email then password, collecting error texts in one builder; with no errors it
         * forwards the input to the host and dismisses, otherwise it shows the collected text in a
         * long toast.
         */
        static class SubmitRegistrationListener implements View.OnClickListener {
            final DialogShowListener owner;
            final DialogInterface dialog;

            SubmitRegistrationListener(DialogShowListener owner, DialogInterface dialog) {
                this.owner = owner;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                StringBuilder errorStringBuilder = new StringBuilder();
                String emailStr = owner.emailField.getText().toString();
                // An email of only spaces counts as missing; anything else must pass
                // BackendUtils.isValidEmail.
                if (emailStr.trim().length() == 0) {
                    errorStringBuilder.append(owner.context.getString(ResourceIds.String.msg_email_mandatory));
                } else if (!BackendUtils.isValidEmail(emailStr)) {
                    errorStringBuilder.append(owner.context.getString(ResourceIds.String.msg_invalid_email));
                }
                String passwordStr = owner.passwordField.getText().toString();
                // Order of checks: blank password first, then whether both password fields match,
                // and only a matching password is scored, below 1.0 being weak. So an empty
                // password yields only the mandatory message, and a mismatch is reported without
                // scoring.
                if (passwordStr.trim().length() == 0) {
                    errorStringBuilder.append(owner.context.getString(ResourceIds.String.msg_password_mandatory));
                } else if (BackendUtils.passwordsMatch(owner.passwordField, owner.repeatPasswordField)) {
                    if (BackendUtils.getPasswordScore(passwordStr.trim()) < 1.0F) {
                        errorStringBuilder.append(owner.context.getString(ResourceIds.String.msg_weak_password));
                    }
                } else {
                    errorStringBuilder.append(owner.context.getString(ResourceIds.String.msg_passwords_dont_match));
                }
                // Messages are appended with no separator; an empty builder means every check
                // passed.
                if (errorStringBuilder.toString().trim().length() == 0) {
                    String firstNameStr = owner.firstNameField.getText().toString();
                    String lastNameStr = owner.lastNameField.getText().toString();
                    // Names are not checked and may be empty; the email keeps its typed case and
                    // the password is passed untrimmed, although it was trimmed for scoring.
                    owner.fragment.listener.signUp(emailStr, passwordStr, firstNameStr, lastNameStr);
                    dialog.dismiss();
                } else {
                    Toast.makeText(owner.context, errorStringBuilder.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
