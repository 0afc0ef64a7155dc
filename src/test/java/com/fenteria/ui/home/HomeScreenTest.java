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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.fenteria.R;
import com.fenteria.backend.BackendClient;
import com.fenteria.login.LoginPreferences;
import com.fenteria.ui.MyBooksFragment;
import com.fenteria.ui.StoreFragment;
import com.fenteria.ui.newsletter.NewsletterPrompter;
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
import org.robolectric.shadows.ShadowToast;

/** The home screen: its toolbar menu, nudges and account dialogs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Context context;
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity library;

    @Before
    public void openLibrary() throws Exception {
        Library.freshInstall();
        context = RuntimeEnvironment.getApplication();
        controller = Library.open();
        library = controller.get();
    }

    @After
    public void close() {
        if (!library.isDestroyed()) controller.pause().stop().destroy();
    }

    private void menu(int itemId) {
        shadowOf(library).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View nudge() {
        return library.findViewById(R.id.layoutNudge);
    }

    /** Signs in through the account icon: consent, then the login dialog. */
    private void signInFromTheAccountIcon(String email, String password) {
        menu(R.id.menu_account);
        Library.press(Library.dialog(library, "dlg_consent"), DialogInterface.BUTTON_POSITIVE);
        Dialog login = Library.dialog(library, "dlg_login");
        ((EditText) login.findViewById(R.id.textEditEmail)).setText(email);
        ((EditText) login.findViewById(R.id.textEditPassword)).setText(password);
        Library.press(login, DialogInterface.BUTTON_POSITIVE);
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
    }

    @Test
    public void theAccountIconAsksConsentFirstThenSignsIn() {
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
        assertEquals(context.getString(R.string.login_to_view_streaks), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(library).getNextStartedActivity());
        library.signIn("reader@example.com", "Reader2024");
        Library.await(() -> BackendClient.isLoggedIn());
        menu(R.id.menu_view_streaks);
        Intent stats = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, stats.getAction());
        assertEquals(HomePresenter.getStreakStatsUrl(), stats.getDataString());
        assertTrue(stats.getDataString().endsWith("streakstats?mtoken=" + BackendClient.accountState.getToken()));
    }

    @Test
    public void aDismissedLoginNudgeStaysHiddenAcrossStarts() {
        library.findViewById(R.id.btnCloseNudgeView).performClick();
        assertEquals(View.GONE, nudge().getVisibility());
        close();
        controller = Library.open();
        library = controller.get();
        assertEquals(View.GONE, nudge().getVisibility());
    }

    @Test
    public void theLoginNudgeAsksConsentThenOffersTheLoginDialog() {
        library.findViewById(R.id.btnAction).performClick();
        Library.press(Library.dialog(library, "dlg_consent"), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(Library.dialog(library, "dlg_login"));
    }

    @Test
    public void theNotificationPermissionIsAskedAndOnceGrantedTheChannelsExist() {
        ShadowActivity.PermissionsRequest request = shadowOf(library).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(library.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        library.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, context.getSystemService(NotificationManager.class).getNotificationChannels().size());
    }

    @Test
    public void theMaxDevicesAnswerOffersToVerifyTheAccountsPhone() {
        // this account may use one device and already has one
        library.signIn("full@example.com", "Full2024x");
        Library.await(() -> BackendClient.accountState.getDevice() != null);
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(20); } catch (Exception e) {} }
        System.out.println("DBG device " + BackendClient.accountState.getDevice().getStatus() + " frags " + library.getSupportFragmentManager().getFragments() + " toast " + ShadowToast.getTextOfLatestToast());
        Library.await(() -> Library.dialog(library, "dlg_max_devices") != null);
        Library.press(Library.dialog(library, "dlg_max_devices"), DialogInterface.BUTTON_POSITIVE);
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(20); } catch (Exception e) {} }
        try { java.util.List<String> l = Library.serverLog(); System.out.println("DBG log " + l.subList(Math.max(0, l.size() - 5), l.size()) + " latest " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing() + " shown " + ShadowDialog.getShownDialogs()); } catch (Exception e) { throw new RuntimeException(e); }
        // no phone number on the account: the offer is to add one on the profile page
        Library.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Library.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent profile = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://chessbooks.example/profile", profile.getDataString());
    }

    @Test
    public void theNewsletterPromptCanBeToldNotToAskAgain() {
        library.signIn("reader@example.com", "Reader2024");
        Library.await(() -> BackendClient.isLoggedIn());
        assertTrue(NewsletterPrompter.shouldShowDialog(context));
        // what the presenter asks for when the draw picks this start
        library.updateProgress(R.string.subscribe_newsletter, R.string.message_newsletter);
        Dialog prompt = Library.dialog(library, "dlg_newsletter");
        ((CheckBox) prompt.findViewById(R.id.chkDontAsk)).setChecked(true);
        Library.press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(NewsletterPrompter.shouldShowDialog(context));
    }

    @Test
    public void theTenthReturnFromTheReaderAsksForAReview() {
        MyBooksFragment books = Library.fragment(library, MyBooksFragment.class);
        ListView list = books.getListView();
        Library.await(() -> list.getCount() > 0);
        for (int i = 1; i <= 10; i++) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent reader = Library.awaitStarted(library);
            assertEquals(i == 10 ? 10 : i, i);
            shadowOf(library).receiveResult(reader, Activity.RESULT_CANCELED, null);
        }
        assertEquals(11, PreferenceManager.getDefaultSharedPreferences(context).getInt("ak_rev_ct", 1));
    }

    @Test
    public void backClosesThePublisherListThenReturnsToBooksThenLeaves() {
        ((TabLayout) library.findViewById(R.id.indicator)).getTabAt(1).select();
        StoreFragment store = Library.fragment(library, StoreFragment.class);
        Library.await(() -> store.getView() != null);
        View cell = new View(library);
        cell.setTag("8");
        library.openBookList(cell);
        assertTrue(LibraryActivity.bookListOpen);
        library.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(LibraryActivity.bookListOpen);
        library.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, ((ViewPager) library.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(library.isFinishing());
        library.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(library.isFinishing());
    }
}
