/*
 * Exercises LibraryActivity's home screen end to end: toolbar menu items, the login and streak
 * nudge, consent, login, register, account, reset and newsletter dialogs, notifications, the
 * review request and back navigation, against the backend server BackendJobTest runs. Each test
 * begins with Library.freshInstall and Library.open, and the checks look at views, started
 * intents, toasts and the server's request log. Menu clicks go through the activity's shadow
 * followed by a main-looper idle, dialogs are fetched by name with Library.dialog and answered
 * with Library.press, and results of network calls are waited for with Library.await. Fixed
 * accounts the server already knows are mixed with freshly registered ones whose e-mails carry
 * System.nanoTime(). Since BackendClient state is static, tests that restart the activity reset it
 * by hand first.
 */
package com.fenteria.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.fenteria.R;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Credentials;
import com.fenteria.backend.domain.RegisterAccountRequest;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.backend.domain.UserReadingProgress;
import com.fenteria.login.LoginPreferences;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.BookActivity;
import com.fenteria.ui.MyBooksFragment;
import com.fenteria.ui.StoreFragment;
import com.fenteria.ui.newsletter.NewsletterPrompter;
import com.firebase.ui.auth.AuthUI;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backendstub.BackendServer;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** The home screen: its toolbar menu, nudges and account dialogs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Context context;
    /**
     * Replaced, together with library, whenever a test closes and reopens the home screen.
     */
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity library;

    @Before
    public void openLibrary() throws Exception {
        // Runs before anything reads the application, so the context and the activity belong to a
        // freshly reset process.
        Library.freshInstall();
        context = RuntimeEnvironment.getApplication();
        controller = Library.open();
        library = controller.get();
    }

    @After
    public void close() {
        // Some tests call close themselves, so an activity that is already destroyed is not taken
        // through its lifecycle a second time.
        if (!library.isDestroyed()) controller.pause().stop().destroy();
    }

    private void menu(int itemId) {
        shadowOf(library).clickMenuItem(itemId);
        // Runs what the menu handler posted, such as a dialog or toast, before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View nudge() {
        return library.findViewById(R.id.layoutNudge);
    }

    /** Signs in through the account icon: consent, then the login dialog. */
    private void signInFromTheAccountIcon(String email, String password) {
        menu(R.id.menu_account);
        // A first account tap shows the consent dialog. Only after it is accepted does the login
        // dialog appear.
        Library.press(Library.dialog(library, "dlg_consent"), DialogInterface.BUTTON_POSITIVE);
        Dialog login = Library.dialog(library, "dlg_login");
        ((EditText) login.findViewById(R.id.textEditEmail)).setText(email);
        ((EditText) login.findViewById(R.id.textEditPassword)).setText(password);
        Library.press(login, DialogInterface.BUTTON_POSITIVE);
        // Waiting for a device as well as the login means callers continue only once the account
        // state is complete, not as soon as a session exists.
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
    }

    @Test
    public void theAccountIconAsksConsentFirstThenSignsIn() {
        // A fresh install starts signed out, so the login nudge shows. After sign-in its hiding is
        // awaited because it follows the asynchronous login.
        assertEquals(View.VISIBLE, nudge().getVisibility());
        signInFromTheAccountIcon("reader@example.com", "Reader2024");
        assertTrue(LoginPreferences.isUserConsentGiven(context));
        assertEquals("reader@example.com", BackendClient.getAccountEmail());
        Library.await(() -> nudge().getVisibility() == View.GONE);
    }

    @Test
    public void signedInTheAccountIconOpensTheAccountDialogWhichLogsOut() {
        signInFromTheAccountIcon("reader@example.com", "Reader2024");
        menu(R.id.menu_account);
        Dialog account = Library.dialog(library, "dlg_account");
        assertNotNull(account);
        // The negative button of the account dialog opens a further confirmation. Its positive
        // button, taken as the latest dialog, actually logs out.
        Library.press(account, DialogInterface.BUTTON_NEGATIVE);
        Library.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Library.await(() -> !BackendClient.isLoggedIn());
        Library.await(() -> nudge().getVisibility() == View.VISIBLE);
    }

    @Test
    public void aboutShowsTheVersionAndContactUsWritesAMail() {
        menu(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        Library.press(about, DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(library).getNextStartedActivity();
        // Either a direct SEND-family intent or a chooser wrapping one is accepted, since both
        // start the mail composer.
        assertTrue(mail.getAction().startsWith("android.intent.action.SEND") || Intent.ACTION_CHOOSER.equals(mail.getAction()));
    }

    @Test
    public void theGiftCardItemOpensTheShopAfterItsNote() {
        menu(R.id.menu_gift_card);
        Library.press(Library.dialog(library, "dlg_gift_card_info"), DialogInterface.BUTTON_POSITIVE);
        Intent shop = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example/gift-card", shop.getDataString());
    }

    @Test
    public void streaksAskForLoginWhenLoggedOutAndOpenTheStatsWhenSignedIn() {
        menu(R.id.menu_view_streaks);
        // Signed out, the item shows a toast and starts nothing.
        assertEquals(context.getString(R.string.login_to_view_streaks), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(library).getNextStartedActivity());
        library.signIn("reader@example.com", "Reader2024");
        Library.await(() -> BackendClient.isLoggedIn());
        menu(R.id.menu_view_streaks);
        Intent stats = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, stats.getAction());
        assertEquals(HomePresenter.getStreakStatsUrl(), stats.getDataString());
        // The stats URL carries the session token as mtoken, so it can only be built after
        // sign-in.
        assertTrue(stats.getDataString().endsWith("streakstats?mtoken=" + BackendClient.accountState.getToken()));
    }

    @Test
    public void aDismissedLoginNudgeStaysHiddenAcrossStarts() {
        library.findViewById(R.id.btnCloseNudgeView).performClick();
        assertEquals(View.GONE, nudge().getVisibility());
        // Only the activity is recreated here, not the process, so the dismissal stored by the
        // first activity is what the second one reads.
        close();
        controller = Library.open();
        library = controller.get();
        assertEquals(View.GONE, nudge().getVisibility());
    }

    @Test
    public void theLoginNudgeAsksConsentThenOffersTheLoginDialog() {
        // The nudge's action button leads into the same consent-then-login flow as the account
        // icon.
        library.findViewById(R.id.btnAction).performClick();
        Library.press(Library.dialog(library, "dlg_consent"), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(Library.dialog(library, "dlg_login"));
    }

    @Test
    public void theNotificationPermissionIsAskedAndOnceGrantedTheChannelsExist() {
        // The activity requests the notification permission at launch without any user action, so
        // the request is already recorded here.
        ShadowActivity.PermissionsRequest request = shadowOf(library).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(library.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant is delivered by hand, the way the system would after the prompt, and the
        // handler's posted work runs before the channel count is checked.
        library.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, context.getSystemService(NotificationManager.class).getNotificationChannels().size());
    }

    @Test
    public void theMaxDevicesAnswerOffersToVerifyTheAccountsPhone() {
        // this account may use one device and already has one
        library.signIn("full@example.com", "Full2024x");
        // The max-devices answer comes back asynchronously from the login call, so the dialog is
        // awaited before pressing.
        Library.await(() -> Library.dialog(library, "dlg_max_devices") != null);
        Library.press(Library.dialog(library, "dlg_max_devices"), DialogInterface.BUTTON_POSITIVE);
        // no phone number on the account: the offer is to add one on the profile page
        Library.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        // The wait above skips any ProgressDialog, which is itself an AlertDialog, so this press
        // lands on the offer to add a phone number and not on a busy indicator.
        Library.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent profile = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://chessbooks.example/profile", profile.getDataString());
    }

    @Test
    public void aCancelledPhoneVerificationLeavesTheDeviceDisabled() throws Exception {
        // this account may use one device, already has one, and has a mobile number
        library.signIn("busy@example.com", "Busy2024x");
        Library.await(() -> Library.dialog(library, "dlg_max_devices") != null);
        Library.press(Library.dialog(library, "dlg_max_devices"), DialogInterface.BUTTON_POSITIVE);
        // With a phone number on the account, confirming starts an AuthUI sign-in for a result
        // instead of opening a page.
        Library.await(() -> shadowOf(library).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(AuthUI.ACTION_SIGN_IN, verify.intent.getAction());
        // the sign-in stand-in ends cancelled, as when the user backs out
        shadowOf(library).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BackendClient.isDeviceEnabled());
        // Beyond the local flag, the server log must show no request whose path names this
        // account's devices and ends in /enable.
        assertFalse(Library.serverLog().stream().anyMatch(r -> r.contains("busy@example.com/devices/") && r.endsWith("/enable")));
    }

    @Test
    public void theNewsletterPromptCanBeToldNotToAskAgain() {
        library.signIn("reader@example.com", "Reader2024");
        Library.await(() -> BackendClient.isLoggedIn());
        // Checked before the prompt to prove that the later false comes from the "don't ask" box.
        assertTrue(NewsletterPrompter.shouldShowDialog(context));
        // what the presenter asks for when the draw picks this start
        library.updateProgress(R.string.subscribe_newsletter, R.string.message_newsletter);
        Dialog prompt = Library.dialog(library, "dlg_newsletter");
        ((CheckBox) prompt.findViewById(R.id.chkDontAsk)).setChecked(true);
        // Declining with the box checked must turn the prompt off for good.
        Library.press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(NewsletterPrompter.shouldShowDialog(context));
    }

    /** How often Play's review service was asked for the review flow (it logs each request). */
    private static long reviewRequests() {
        // Counts the log entries mentioning requestInAppReview, one per request.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("requestInAppReview")).count();
    }

    @Test
    public void theTenthReturnFromTheReaderAsksForAReview() {
        MyBooksFragment books = Library.fragment(library, MyBooksFragment.class);
        ListView list = books.getListView();
        Library.await(() -> list.getCount() > 0);
        // Each pass opens the first book and returns from the reader. The count is asserted zero
        // before every open, so the first nine returns make no request.
        for (int i = 1; i <= 10; i++) {
            assertEquals(0, reviewRequests());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // awaitStarted yields the reader intent, and sending a cancelled result for it is what
            // counts as a return to the home screen.
            shadowOf(library).receiveResult(Library.awaitStarted(library), Activity.RESULT_CANCELED, null);
        }
        // Exactly one request is expected after the tenth return.
        Library.await(() -> reviewRequests() == 1);
    }

    @Test
    public void backClosesThePublisherListThenReturnsToBooksThenLeaves() {
        ((TabLayout) library.findViewById(R.id.indicator)).getTabAt(1).select();
        StoreFragment store = Library.fragment(library, StoreFragment.class);
        Library.await(() -> store.getView() != null);
        View cell = new View(library);
        cell.setTag("8");
        // openBookList is called directly with a view carrying a tag, the way a store cell would
        // call it.
        library.openBookList(cell);
        assertTrue(LibraryActivity.bookListOpen);
        // Back is handled in three stages: the first closes the open list, clearing the static
        // bookListOpen flag.
        library.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(LibraryActivity.bookListOpen);
        // The second moves the pager back to the books page at 0 without finishing.
        library.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, ((ViewPager) library.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(library.isFinishing());
        // Only the third back, on the books page, finishes the activity.
        library.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(library.isFinishing());
    }

    private void awaitRequest(String request) {
        Library.await(() -> {
            try {
                // Matches a whole log entry exactly, method and path together.
                return Library.serverLog().contains(request);
            } catch (Exception e) {
                // serverLog throws a checked exception, which the lambda cannot throw, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void forgotPasswordInTheLoginDialogSendsTheReset() {
        menu(R.id.menu_account);
        Library.press(Library.dialog(library, "dlg_consent"), DialogInterface.BUTTON_POSITIVE);
        Dialog login = Library.dialog(library, "dlg_login");
        ((EditText) login.findViewById(R.id.textEditEmail)).setText("new@example.com");
        // The e-mail already typed into the login dialog must be carried over into the reset
        // dialog.
        login.findViewById(R.id.resetPassword).performClick();
        Dialog reset = Library.dialog(library, "dlg_reset");
        assertEquals("new@example.com", ((EditText) reset.findViewById(R.id.textEditEmail)).getText().toString());
        Library.press(reset, DialogInterface.BUTTON_POSITIVE);
        awaitRequest("POST /accounts/password-reset");
    }

    /** A new account on the server (its e-mail not yet confirmed); returns its e-mail. */
    private static String newAccount(String password) throws Exception {
        RegisterAccountRequest request = new RegisterAccountRequest();
        // nanoTime makes the address unique per call, so repeated runs against the same server
        // never hit an existing account.
        request.setEmail("home" + System.nanoTime() + "@example.com");
        request.setPassword(password);
        // Runs synchronously on the calling thread. On an error response Retrofit's body() is
        // null, and the NullPointerException fails the test.
        return ApiClient.accountApi.register(request).execute().body().getEmail();
    }

    @Test
    public void theAccountDialogSendsTheConfirmationMailAndAsksDeletionByMail() throws Exception {
        String email = newAccount("Newbie123");
        signInFromTheAccountIcon(email, "Newbie123");
        menu(R.id.menu_account);
        Dialog account = Library.dialog(library, "dlg_account");
        account.findViewById(R.id.btnSendConfirmationEmail).performClick();
        // The confirmation mail is requested for the account's own e-mail path, and the toast
        // names the same address.
        awaitRequest("POST /accounts/" + email + "/validation-email");
        assertEquals(context.getString(R.string.msg_confirmation_email, email), ShadowToast.getTextOfLatestToast());
        // Deleting the account is requested by mail, so the button starts a mail intent instead of
        // calling the server.
        account.findViewById(R.id.btnDeleteAccount).performClick();
        Intent mail = shadowOf(library).getNextStartedActivity();
        assertTrue(mail.toString().contains("SEND") || Intent.ACTION_CHOOSER.equals(mail.getAction()));
    }

    @Test
    public void aReadingStreakShowsItsNudgeOnTheNextStartWhichOpensTheStats() throws Exception {
        String email = newAccount("Streak2024");
        library.signIn(email, "Streak2024");
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.isDeviceEnabled());
        // read yesterday and today
        SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss", Locale.US);
        // Two sessions of one minute each, one starting 24 hours ago and one ending now, written
        // in the dd/MM/yyyy, HH:mm:ss format, make a two-day streak.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        List<UserReadingProgress> read = Arrays.asList(
                new UserReadingProgress("endgame essentials", 1, time.format(new Date(now - day)), time.format(new Date(now - day + 60_000))),
                new UserReadingProgress("endgame essentials", 2, time.format(new Date(now - 60_000)), time.format(new Date(now))));
        // The upload runs off the main thread and must report success.
        assertTrue(Library.offMain(() -> BackendClient.trackReadingProgress(read)));

        close();
        // The static session is cleared in memory before reopening, so the new activity builds its
        // state as at a next start.
        BackendClient.clearSession();
        BackendClient.accountState = null;
        controller = Library.open();
        library = controller.get();
        String message = context.getString(R.string.streak_msg_days, 2);
        // Both the visibility and the exact "2 days" text are awaited, since the nudge may show
        // other content first.
        Library.await(() -> nudge().getVisibility() == View.VISIBLE
                && message.contentEquals(((TextView) library.findViewById(R.id.tvMessage)).getText()));
        library.findViewById(R.id.btnAction).performClick();
        Intent stats = shadowOf(library).getNextStartedActivity();
        assertEquals(HomePresenter.getStreakStatsUrl(), stats.getDataString());
    }

    @Test
    public void aNewAccountFromTheLoginDialogIsSignedIn() {
        menu(R.id.menu_account);
        Library.press(Library.dialog(library, "dlg_consent"), DialogInterface.BUTTON_POSITIVE);
        // The login dialog's neutral button leads to registration.
        Library.press(Library.dialog(library, "dlg_login"), DialogInterface.BUTTON_NEUTRAL);
        Dialog register = Library.dialog(library, "dlg_register");
        String email = "joined" + System.nanoTime() + "@example.com";
        ((EditText) register.findViewById(R.id.textEditEmail)).setText(email);
        ((EditText) register.findViewById(R.id.textEditPassword)).setText("Joined2024");
        ((EditText) register.findViewById(R.id.textEditRepeatPassword)).setText("Joined2024");
        ((EditText) register.findViewById(R.id.textEditFirstName)).setText("Jo");
        Library.press(register, DialogInterface.BUTTON_POSITIVE);
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
        assertEquals(email, BackendClient.getAccountEmail());
        // The first name typed at registration must reach the signed-in account.
        assertEquals("Jo", BackendClient.accountState.getAccount().getFirstName());
    }

    @Test
    public void theAccountDialogUpdatesNameAndPassword() throws Exception {
        String email = newAccount("Before2024");
        signInFromTheAccountIcon(email, "Before2024");
        menu(R.id.menu_account);
        Dialog account = Library.dialog(library, "dlg_account");
        ((TextView) account.findViewById(R.id.textEditFirstName)).setText("Uma");
        ((TextView) account.findViewById(R.id.textEditPassword)).setText("After2024x");
        ((TextView) account.findViewById(R.id.textEditRepeatPassword)).setText("After2024x");
        account.findViewById(R.id.btnUpdate).performClick();
        // The name change is awaited in the local account state.
        Library.await(() -> "Uma".equals(BackendClient.accountState.getAccount().getFirstName()));
        // The password change is checked on the server by logging in with the new password
        // directly.
        assertTrue(ApiClient.accountApi.login(new Credentials(email, "After2024x")).execute().isSuccessful());
    }

    @Test
    public void theNewsletterPromptSubscribesTheAccount() throws Exception {
        library.signIn("reader@example.com", "Reader2024");
        Library.await(() -> BackendClient.isLoggedIn());
        library.updateProgress(R.string.subscribe_newsletter, R.string.message_newsletter);
        Library.press(Library.dialog(library, "dlg_newsletter"), DialogInterface.BUTTON_POSITIVE);
        awaitRequest("POST /newsletter");
        // The thank-you toast follows the POST, so it is awaited after the request appears in the
        // log.
        Library.await(() -> context.getString(R.string.newsletter_thankyou).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(NewsletterPrompter.shouldShowDialog(context));
    }

    /** The stand-in server this test class runs. */
    private static BackendServer server() throws Exception {
        // The server lives in a private static field of BackendJobTest, so it is read
        // reflectively.
        Field server = com.fenteria.backend.BackendJobTest.class.getDeclaredField("server");
        server.setAccessible(true);
        return (BackendServer) server.get(null);
    }

    private MenuItem bellItem() {
        return ((Toolbar) library.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_notifications);
    }

    @Test
    public void aDueTrainerLineRingsTheBellWhichOpensItsBook() throws Exception {
        // the account's devices from the other tests are signed out, so this one is enabled
        BackendServer server = server();
        // The removal is done while holding a lock on server.data.
        synchronized (server.data) {
            server.data.devices.removeIf(d -> "reader@example.com".equals(d.email));
        }
        // a line of the account's own book put in the position trainer: due at once
        String token = ApiClient.accountApi.login(new Credentials("reader@example.com", "Reader2024")).execute().body().getToken();
        SpacedRepCard card = new SpacedRepCard();
        card.setBookId("endgame essentials");
        card.setTitle("Lucena position");
        card.setFen("1K6/1P1k4/8/8/8/8/r7/2R5 w - - 0 1");
        card.setMoves("Rd1+");
        assertTrue(ApiClient.subscriptionApi.submitCard(card, token).execute().isSuccessful());

        library.signIn("reader@example.com", "Reader2024");
        // The bell item appears only after sign-in has fetched something due, and its badge shows
        // the single card.
        Library.await(() -> bellItem().isVisible());
        View bell = MenuItemCompat.getActionView(bellItem());
        assertEquals("1", ((TextView) bell.findViewById(R.id.tvNotificationCount)).getText().toString());
        bell.performClick();
        // The bell opens a popup, which is found through the application shadow as the latest
        // popup window.
        PopupWindow popup = shadowOf(library.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.notification_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Time to train: Lucena position", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());
        // Picking the row must both close the popup and start the reader for the card's book.
        list.performItemClick(row, 0, 0);
        assertFalse(popup.isShowing());
        Intent reader = Library.awaitStarted(library);
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        // The product id is lowercased before comparing, so the check holds whatever case the
        // book's id is stored in.
        assertEquals("endgame essentials", ((LocalBook) reader.getParcelableExtra(BookActivity.EXTRA_LOCAL_BOOK)).getProductId().toLowerCase());
    }

    @Test
    public void theNetworkComingBackRestoresTheSession() throws Exception {
        String email = newAccount("Offline2024");
        library.signIn(email, "Offline2024");
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.isDeviceEnabled());
        close();
        BackendClient.clearSession();
        BackendClient.accountState = null;

        // the next start has no network: the saved session's account cannot be fetched
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // While the lock on server.data is held, the activity is reopened and every queued or
        // running call on the app's OkHttp dispatcher is cancelled, so the account fetch fails and
        // accountState stays null.
        synchronized (server().data) {
            controller = Library.open();
            library = controller.get();
            ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher().cancelAll();
            Library.await(() -> BackendClient.accountState == null);
        }
        // The lock is released again here, but without a network event the session stays signed
        // out.
        assertFalse(BackendClient.isLoggedIn());

        ConnectivityManager connectivity = library.getSystemService(ConnectivityManager.class);
        // Every network callback the app registered is told that the active network is available,
        // as when connectivity returns.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // The session comes back through that callback alone, for the same account that signed in
        // before.
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.isDeviceEnabled());
        assertEquals(email, BackendClient.getAccountEmail());
    }
}
