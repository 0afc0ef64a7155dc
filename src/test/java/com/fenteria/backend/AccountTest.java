package com.fenteria.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenteria.ResourceIds;
import com.fenteria.backend.ui.AccountDialogFragment;
import com.fenteria.backend.ui.RegisterDialogFragment;
import com.fenteria.login.LoginPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import backendstub.Data;
import events.LogoutEvent;
import events.ProgressEvent;

/** Sign-up, password reset, profile update, the confirmation mail and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendJobTest {

    /**
     * True once any posted ProgressEvent carries exactly this message.
     */
    private boolean progressShown(String message) {
        return posted.stream().anyMatch(e -> e instanceof ProgressEvent && message.equals(((ProgressEvent) e).getMessage()));
    }

    /**
     * Reads the server's record of sent mail, matching recipient and kind.
     */
    private boolean mailed(String email, String kind) {
        return server.data.mails.stream().anyMatch(m -> m.to.equals(email) && m.kind.equals(kind));
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() {
        // The first 8 characters of a random UUID make the address unique on the shared server.
        String email = "n" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        RegisterDialogFragment.postRegisterRequest(email, "Secret123", "Nina", "North", activity, true);
        // Registration also signs in, so the wait covers the session and this device's
        // registration.
        await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
        assertEquals(email, BackendClient.getAccountEmail());
        assertEquals("Nina", server.data.account(email).firstName);
    }

    @Test
    public void registerWithATakenAddressSaysSo() {
        RegisterDialogFragment.postRegisterRequest("reader@example.com", "Secret123", "", "", activity, false);
        // The expected text is the formatted string with the address filled in.
        String message = activity.getString(ResourceIds.String.email_not_available, "reader@example.com");
        await(() -> progressShown(message));
        assertFalse(BackendClient.isLoggedIn());
    }

    @Test
    public void registerFormRefusesAWeakPasswordAndAMismatch() {
        RegisterDialogFragment.showRegisterDialog(activity);
        // Idling lets the fragment transaction commit so the dialog exists before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dlg_register")).getDialog();
        ((EditText) dialog.findViewById(ResourceIds.Id.textEditEmail)).setText("weak@example.com");
        ((EditText) dialog.findViewById(ResourceIds.Id.textEditPassword)).setText("abcdefg");
        ((EditText) dialog.findViewById(ResourceIds.Id.textEditRepeatPassword)).setText("abcdefg");
        // Both fields match, so the click is refused for weakness alone.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(ResourceIds.String.msg_weak_password), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(ResourceIds.Id.textEditRepeatPassword)).setText("abcdefg1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The password field still holds the weak value, so getting the mismatch message shows a
        // mismatch is reported before weakness.
        assertEquals(activity.getString(ResourceIds.String.msg_passwords_dont_match), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither refusal closes the dialog or reaches the server.
        assertNull(server.data.account("weak@example.com"));
    }

    @Test
    public void resetPasswordMailsANewOne() throws Exception {
        String email = newAccount("Secret123");
        BackendClient.sendPasswordReset(email, activity);
        // The server stored a different password, so the old one no longer matches.
        assertEquals(activity.getString(ResourceIds.String.new_password_inbox), awaitMessage());
        assertTrue(mailed(email, "password-reset"));
        assertFalse(server.data.account(email).password.equals("Secret123"));
    }

    @Test
    public void updateChangesNameAndPassword() throws Exception {
        String email = newAccount("Secret123");
        signIn(email, "Secret123");
        AccountDialogFragment.updateAccountInfo(activity, "Zoe", "Zed", "Another123");
        await(() -> progressShown(activity.getString(ResourceIds.String.success)));
        assertEquals("Zoe", BackendClient.accountState.getAccount().getFirstName());
        Data.Account stored = server.data.account(email);
        assertEquals("Zed", stored.lastName);
        assertEquals("Another123", stored.password);
    }

    @Test
    public void confirmationMailIsRequested() throws Exception {
        String email = newAccount("Secret123");
        signIn(email, "Secret123");
        // A new account starts unvalidated; the server marks it validated when the mail is
        // requested.
        assertFalse(BackendClient.accountState.getAccount().getEmailValidated());
        BackendClient.sendEmailValidation();
        // Boolean.TRUE.equals keeps the poll false while the flag is still null.
        await(() -> Boolean.TRUE.equals(BackendClient.accountState.getAccount().getEmailValidated()));
        assertTrue(mailed(email, "validation"));
        // a confirmed account can still be deleted
        AccountDialogFragment.showAccountDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dlg_account")).getDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceIds.Id.btnDeleteAccount).getVisibility());
    }

    @Test
    public void logoutRemovesTheDeviceAndTheSavedSession() throws Exception {
        String email = newAccount("Secret123");
        signIn(email, "Secret123");
        // The device id is read before logout, which nulls accountState.
        String deviceId = BackendClient.accountState.getDevice().getId();
        BackendClient.doLogout(activity);
        // Both conditions must hold: the event is posted and the in-memory state is cleared.
        await(() -> posted.stream().anyMatch(e -> e instanceof LogoutEvent) && BackendClient.accountState == null);
        // The server's device list no longer pairs this device with this account, and the saved
        // account and login flag are gone too.
        assertTrue(server.data.devices.stream().noneMatch(d -> d.id.equals(deviceId) && d.email.equals(email)));
        assertNull(BackendUtils.loadAccount(activity));
        assertFalse(LoginPreferences.isLoggedIn(activity));
    }
}
