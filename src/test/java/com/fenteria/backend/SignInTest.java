package com.fenteria.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenteria.ResourceIds;
import com.fenteria.backend.domain.LoginResponse;
import com.fenteria.backend.domain.Status;
import com.fenteria.login.LoginPreferences;
import com.fenteria.util.DeviceIdUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import events.DeviceEvent;
import events.LoginRequestEvent;

/** Sign-in, its errors, the silent restore of a saved session, and this device's registration. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BackendJobTest {

    /**
     * Builds the expected error text the way the app formats it: the category string and the
     * numeric status are filled into login_error_code_suffix. A wrong password, for example,
     * expects the invalid-credentials text with 401.
     */
    private String loginError(int category, int code) {
        return activity.getString(ResourceIds.String.login_error_code_suffix, activity.getString(category), code);
    }

    @Test
    public void signInSavesTheSessionAndRegistersThisDevice() throws Exception {
        String email = newAccount("Secret123");
        signIn(email, "Secret123");
        assertEquals(activity.getString(ResourceIds.String.msg_welcome, email), awaitMessage());
        assertEquals(email, BackendClient.getAccountEmail());
        // the device was unknown (404), so it was registered, and enabled within the account's limit
        assertTrue(server.log.contains("POST /accounts/" + email + "/devices"));
        // The registered device must carry the id that DeviceIdUtils derives for this context, so
        // the server record belongs to this installation.
        assertEquals(DeviceIdUtils.getDeviceId(activity).toString(), BackendClient.accountState.getDevice().getId());
        assertEquals(Status.ENABLED, BackendClient.accountState.getDevice().getStatus());
        LoginResponse saved = BackendUtils.loadAccount(activity);
        // The token on file must equal the one in memory; the restore tests below start from this
        // file alone.
        assertEquals(BackendClient.accountState.getToken(), saved.getToken());
        assertTrue(LoginPreferences.isLoggedIn(activity));
    }

    @Test
    public void wrongPasswordIsRefusedAndAsksForSignIn() throws Exception {
        String email = newAccount("Secret123");
        EventBus.getDefault().post(new LoginRequestEvent(email, "Secret124"));
        assertEquals(loginError(ResourceIds.String.login_error_invalid_credentials, 401), awaitMessage());
        // A refusal must also raise authRequired, not just show the message.
        assertTrue(authRequired);
        assertFalse(BackendClient.isLoggedIn());
    }

    @Test
    public void emptyFieldsAreRefused() {
        EventBus.getDefault().post(new LoginRequestEvent("", ""));
        // Empty fields fall in the same invalid-credentials category but with 400, not the 401 of
        // a wrong password.
        assertEquals(loginError(ResourceIds.String.login_error_invalid_credentials, 400), awaitMessage());
    }

    @Test
    public void repeatedFailuresAreRateLimited() throws Exception {
        String email = newAccount("Secret123");
        // Five wrong guesses, each awaited. Clearing posted after each one means the next
        // awaitMessage reads only the new answer.
        for (int i = 0; i < 5; i++) {
            EventBus.getDefault().post(new LoginRequestEvent(email, "guess" + i));
            awaitMessage();
            posted.clear();
        }
        // After five failures even the correct password is refused with 429, so the limit holds
        // regardless of the credentials.
        EventBus.getDefault().post(new LoginRequestEvent(email, "Secret123"));
        assertEquals(loginError(ResourceIds.String.login_error_rate_limited, 429), awaitMessage());
        assertFalse(BackendClient.isLoggedIn());
    }

    @Test
    public void nextStartRestoresTheSavedSessionSilently() throws Exception {
        String email = newAccount("Secret123");
        signIn(email, "Secret123");
        // the app starts again: nothing in memory, the saved account on file
        stopApp();
        // With the in-memory state gone, the restore can only come from the saved file.
        BackendClient.accountState = null;
        startApp();
        // isLoggedIn alone is not enough here: the device status checked below must also be
        // present before the test goes on.
        await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
        assertEquals(email, BackendClient.getAccountEmail());
        assertEquals(Status.ENABLED, BackendClient.accountState.getDevice().getStatus());
        // Silent means no sign-in prompt was raised during the restore.
        assertFalse(authRequired);
    }

    @Test
    public void aSavedSessionTheServerNoLongerKnowsAsksForSignIn() throws Exception {
        String email = newAccount("Secret123");
        signIn(email, "Secret123");
        LoginResponse saved = BackendUtils.loadAccount(activity);
        // Replaces the saved token with one the server never issued, so the restore request is
        // rejected.
        saved.setToken("expired");
        BackendUtils.saveAccount(activity, saved);
        stopApp();
        BackendClient.accountState = null;
        startApp();
        // The failed restore must fall back to asking for sign-in and leave the client logged out.
        await(() -> authRequired);
        assertFalse(BackendClient.isLoggedIn());
    }

    @Test
    public void aDeviceBeyondTheAccountsLimitStaysDisabled() {
        // full@example.com may use one device and already has one
        signIn("full@example.com", "Full2024x");
        // Waits until a DeviceEvent is among the posted events before reading the device status.
        await(() -> posted.stream().anyMatch(e -> e instanceof DeviceEvent));
        assertEquals(Status.DISABLED, BackendClient.accountState.getDevice().getStatus());
        assertTrue(posted.stream().anyMatch(e -> e instanceof events.MessageEvent
                && activity.getString(ResourceIds.String.max_devices_reached).equals(((events.MessageEvent) e).getMessage())));
        // Cleared so that awaitMessage sees only the answer to the explicit enable request below.
        posted.clear();
        BackendClient.enableDevice(activity);
        // The second attempt answers with this fixed English text rather than the
        // max_devices_reached resource, and the status stays DISABLED.
        assertEquals("Device is not activated. Maximum devices reached!", awaitMessage());
        assertEquals(Status.DISABLED, BackendClient.accountState.getDevice().getStatus());
        // A disabled device still keeps its id.
        assertNotNull(BackendClient.accountState.getDevice().getId());
    }
}
