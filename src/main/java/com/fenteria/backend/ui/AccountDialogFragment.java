/*
 * Shows an account profile screen as a dialog fragment and passes account actions to the host
 * activity through AccountDialogListener. onAttach takes the host as listener when it implements
 * that interface. onCreateDialog inflates the profile layout, sets the row icons, fills the fields
 * from BackendClient's account state when logged in, and wires each control to the private click
 * handlers. Updates are checked in onUpdateClick before they reach the listener, and logout goes
 * through a confirmation whose buttons are LogoutClickListener and NoOpClickListener. Errors and
 * progress travel over the default EventBus.
 */
package com.fenteria.backend.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.fenteria.ResourceIds;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.BackendUtils;
import com.fenteria.backend.domain.UpdateAccountRequest;
import com.fenteria.ui.CustomImageButton;
import com.fenteria.util.IconDrawable;
import com.fenteria.util.IconType;

import events.MessageEvent;
import events.ProgressEvent;

import org.greenrobot.eventbus.EventBus;

public class AccountDialogFragment extends DialogFragment {
    private static final String TAG = "g";
    /**
     * Set by onAttach only when the host implements AccountDialogListener, and every handler that
     * calls it relies on that host. It is package-private so LogoutClickListener can reach it.
     */
    AccountDialogListener listener;

    /**
     * Sends the confirmation e-mail through the host but, unlike the clickable text, leaves the
     * dialog open.
     */
    private void onSendConfirmationClick(View view) {
        listener.sendConfirmationEmail();
    }

    /**
     * Editing the number is not done in this dialog; the button only shows a long toast.
     */
    private void onEditMobileClick(View view) {
        Toast.makeText(getContext(), ResourceIds.String.msg_edit_mobile_number, Toast.LENGTH_LONG).show();
    }

    /**
     * The icon button and the text label each call deleteAccount, and both leave the dialog open.
     */
    private void onDeleteAccountClick(View view) {
        listener.deleteAccount();
    }

    private void onDeleteAccountTextClick(View view) {
        listener.deleteAccount();
    }

    /**
     * Checks the password fields and hands the names and password to the host, closing the dialog
     * only when the checks pass; on failure it posts a MessageEvent with the error text and the
     * dialog stays open.
     */
    private void onUpdateClick(TextView passwordView, TextView repeatPassword, Context context, TextView newFirstName, TextView newLastName, AlertDialog dialog, View view) {
        boolean ok = true;
        // The password is only validated when a new one was entered
        if (passwordView.getText() != null && passwordView.getText().toString().length() > 0) {
            // Example: "secret1" against "secret2" posts the mismatch message and sends nothing.
            if (!passwordView.getText().toString().equals(repeatPassword.getText().toString())) {
                EventBus.getDefault().post(new MessageEvent(context.getString(ResourceIds.String.password_mismatch), false));
                ok = false;
            } else {
                // The strength score is taken on the trimmed text, yet the untrimmed text is what
                // gets sent; any score below 1 counts as weak.
                float score =
                        BackendUtils.getPasswordScore(passwordView.getText().toString().trim());
                if (score < 1.f) {
                    EventBus.getDefault().post(new MessageEvent(context.getString(ResourceIds.String.msg_weak_password), false));
                    ok = false;
                }
            }
        }
        // With an empty password field the checks above are skipped, so updateAccount receives an
        // empty string as the password along with the names.
        if (ok) {
            String firstName = newFirstName.getText().toString();
            String lastName = newLastName.getText().toString();
            String password = passwordView.getText().toString();
            listener.updateAccount(firstName, lastName, password);
            dialog.dismiss();
        }
    }

    /**
     * Opens a second alert to confirm. Yes runs LogoutClickListener, which logs out and closes
     * both dialogs, and Cancel runs NoOpClickListener, so only the confirmation closes.
     */
    private void onLogoutClick(Context context, AlertDialog dialog, View view) {
        new AlertDialog.Builder(context)
                .setTitle(ResourceIds.String.logout)
                .setMessage(ResourceIds.String.msg_logout_confirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        new LogoutClickListener(this, dialog))
                .setNegativeButton(ResourceIds.String.cancel,
                        new NoOpClickListener(this))
                .show();
    }

    public static void showAccountDialog(final AppCompatActivity activity) {
        DialogFragment dialog = new AccountDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "dlg_account");
    }

    /**
     * Builds the update request from the three values and posts a ProgressEvent(true, ...)
     * carrying the updating text before the call starts, then hands the request to BackendClient;
     * the request is built even when the password is empty.
     */
    public static void updateAccountInfo(Activity activity, String firstName, String lastName, String passwordStr) {
        UpdateAccountRequest request = new UpdateAccountRequest();
        request.setPassword(passwordStr);
        request.setFirstName(firstName);
        request.setLastName(lastName);
        EventBus.getDefault().post(new ProgressEvent(true, activity.getString(ResourceIds.String.updating)));
        BackendClient.updateAccount(activity, request);
    }

    /**
     * Takes the host as listener when it implements AccountDialogListener; otherwise the field
     * keeps its earlier value, which is null on a fresh fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof AccountDialogListener) {
            listener = (AccountDialogListener) context;
        }
    }

    /**
     * Builds, shows and returns the account dialog. Each row gets its icon, the account data is
     * copied in when logged in, and click handlers are attached, some of them only after show() so
     * the dialog's own buttons exist by then.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle bundle) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.backend_account_profile, null);
        TextView firstNameView = view.findViewById(ResourceIds.Id.textEditFirstName);
        CustomImageButton imageView =
                view.findViewById(ResourceIds.Id.imageViewFirstName);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.USER, context.getResources().getColor(ResourceIds.Color2.light_pink), 50));
        TextView lastNameView = view.findViewById(ResourceIds.Id.textEditLastName);
        imageView =
                view.findViewById(ResourceIds.Id.imageViewLastName);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.USER, context.getResources().getColor(ResourceIds.Color2.light_pink), 50));
        final TextView emailView = view.findViewById(ResourceIds.Id.textEditEmail);
        imageView =
                view.findViewById(ResourceIds.Id.imageViewEmail);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.ENVELOPE, context.getResources().getColor(ResourceIds.Color2.light_pink), 50));
        // Turns web addresses in the instruction text into links; the LinkMovementMethod is what
        // lets taps on those links actually open them.
        TextView tv = view.findViewById(ResourceIds.Id.tvEmailInstruction);
        Linkify.addLinks(tv, Linkify.WEB_URLS);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView passwordView = view.findViewById(ResourceIds.Id.textEditPassword);
        imageView =
                view.findViewById(ResourceIds.Id.imageViewPassword);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.KEY, context.getResources().getColor(ResourceIds.Color2.blue_button), 50));

        TextView repeatPassword = view.findViewById(ResourceIds.Id.textEditRepeatPassword);
        imageView =
                view.findViewById(ResourceIds.Id.imageViewRepeatPassword);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.KEY, context.getResources().getColor(ResourceIds.Color2.blue_button), 50));

        TextView mobileView = view.findViewById(ResourceIds.Id.textEditMobile);
        imageView =
                view.findViewById(ResourceIds.Id.imageViewMobile);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.MOBILE_PHONE, context.getResources().getColor(android.R.color.black), 50));

        imageView = view.findViewById(ResourceIds.Id.imageEditMobile);
        CustomImageButton imageEdit = imageView;
        imageView =
                view.findViewById(ResourceIds.Id.imageEditMobile);

        imageView.setImageDrawable(
                new IconDrawable(context, IconType.INFO_SIGN, context.getResources().getColor(android.R.color.darker_gray), 40));

        TextView sendConfirmationEmail = view.findViewById(ResourceIds.Id.sendConfirmationEmail);
        imageView = view.findViewById(ResourceIds.Id.btnSendConfirmationEmail);
        CustomImageButton sendConfirmation = imageView;
        sendConfirmation.setImageDrawable(
                new IconDrawable(context, IconType.ENVELOPE, context.getResources().getColor(ResourceIds.Color2.blue_button), 40));

        // One visibility drives the confirmation text and the confirmation button; the delete
        // button follows the login state. When logged out all three are INVISIBLE, which keeps their layout space.
        int visibility;
        boolean loggedIn = BackendClient.isLoggedIn();

        if (loggedIn) {
            // Names and mobile come from the cached accountState, while the e-mail comes from
            // getAccountEmail.
            firstNameView.setText(BackendClient.accountState.getAccount().getFirstName());
            lastNameView.setText(BackendClient.accountState.getAccount().getLastName());
            emailView.setText(BackendClient.getAccountEmail());
            String mobile = BackendClient.accountState.getAccount().getMobile();
            // A null or empty mobile number leaves the field as the layout defines it.
            if (!TextUtils.isEmpty(mobile)) mobileView.setText(mobile);
            // The confirmation e-mail option is only offered while the e-mail is not validated
            visibility = BackendClient.accountState.getAccount().getEmailValidated() != null && BackendClient.accountState.getAccount().getEmailValidated() ? View.INVISIBLE : View.VISIBLE;

        } else {
            visibility = View.INVISIBLE;
        }

        // Example: logged in with emailValidated null or false gives VISIBLE, while true gives
        // INVISIBLE.
        sendConfirmationEmail.setVisibility(visibility);
        sendConfirmation.setVisibility(visibility);

        // The Close button dismisses the dialog explicitly; the logout button's empty listener is
        // only a placeholder until its View listener is set.
        builder.setTitle(BackendClient.getAccountEmail()).setView(view)
                .setPositiveButton(context.getString(ResourceIds.String.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(ResourceIds.String.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


        final AlertDialog dialog = builder.create();
        // The confirmation text both asks the host to send the e-mail and closes the whole account
        // dialog.
        sendConfirmationEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDialogFragment.this.listener.sendConfirmationEmail();
                dialog.dismiss();
            }
        });

       sendConfirmation.setOnClickListener(
                v -> onSendConfirmationClick(v)
        );
        imageEdit.setOnClickListener(
                v -> onEditMobileClick(v)
        );

        CustomImageButton deleteAccountButton = view.findViewById(ResourceIds.Id.btnDeleteAccount);

        // Uses the pasive colour; like the confirmation row, the button is hidden when logged out
        // but keeps its space.
        deleteAccountButton.setImageDrawable(
                new IconDrawable(context, IconType.ENVELOPE,
                        context.getResources().getColor(ResourceIds.Color2.pasive), 40));
        deleteAccountButton.setVisibility(loggedIn ? View.VISIBLE : View.INVISIBLE);

        deleteAccountButton.setOnClickListener(
                v -> onDeleteAccountClick(v)
        );

        // This label stays visible and clickable whatever the login state, unlike the icon button.
        TextView deleteAccountText = view.findViewById(ResourceIds.Id.tvDeleteAccount);

        deleteAccountText.setOnClickListener(
                v -> onDeleteAccountTextClick(v)
        );
        // Shown inside onCreateDialog because AlertDialog creates its buttons when first shown,
        // and getButton below would otherwise find no button.
        dialog.show();

        Button updateButton = view.findViewById(ResourceIds.Id.btnUpdate);
        // The update button belongs to the inflated layout rather than to the dialog's buttons, so
        // a click never closes the dialog on its own; onUpdateClick closes it only after the
        // checks pass.
        updateButton.setOnClickListener(
                v -> onUpdateClick(passwordView, repeatPassword, context, firstNameView, lastNameView, dialog, v)
        );
        // The logout button's listener is replaced after show() so that it asks for confirmation first
        Button logoutButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // A View listener on the button replaces AlertDialog's default handling, so the account
        // dialog no longer closes on its own when logout is tapped.
        logoutButton.setOnClickListener(
                v -> onLogoutClick(context, dialog, v)
        );

        return dialog;
    }

    /**
     * Applies the same check through the Activity overload, so either attach path sets the
     * listener.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AccountDialogListener) {
            listener = (AccountDialogListener) activity;
        }
    }

    /**
     * Callbacks the host activity provides; the dialog's controls call these instead of calling
     * the backend themselves.
     */
    public interface AccountDialogListener {
        public void onLogout();

        public void updateAccount(String firstName, String lastName, String password);

        public void deleteAccount();

        public void sendConfirmationEmail();
    }
}
