package com.fenteria.chesspub;

import com.fenteria.backend.BackendJobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.analytics.AnalyticsEvents;

import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.BookActivity;
import com.fenteria.ui.home.LibraryActivity;
import com.fenteria.util.CredentialCipher;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;


/**
 * Chess Publishing: login, its store, a download and logout, against the stand-in server's accounts.
 * AppConstants reads the server setting when it loads, and a sandbox is shared by the test classes
 * of one configuration, some of which load AppConstants before any server is set: this class gets
 * a sandbox of its own (the stand-in server's package instrumented too), loaded after startServer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "backendstub")
public class ChessPubTest {
    /**
     * Application context used for preferences and string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        // Reuses the backend test's server start, so this class works against the same accounts.
        BackendJobTest.startServer();
    }

    /** Runs the main looper until cond holds (10 s at most). */
    static void await(BooleanSupplier cond) {
        // Wall-clock deadline in milliseconds. The condition is checked before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling runs work posted to the main thread, and the short sleep leaves time for
            // background threads to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
    }

    /** Fills the login screen and taps its button; returns the screen. */
    static ChessPubLoginActivity login(String username, String password) {
        // setup() takes the activity through create, start and resume, so the views exist before
        // the fields are filled.
        ChessPubLoginActivity activity = Robolectric.buildActivity(ChessPubLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    /** The first activity of that class the activity starts from now on (10 s at most). */
    static Intent awaitStarted(Activity activity, Class<?> started) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll drains every intent started so far. It keeps one of the wanted class and
            // drops the others, so they are gone for later calls.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(started.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String awaitToast() {
        // getLatestToast stays null until a toast is shown, so this waits for one and returns the
        // newest text.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The store as LoginTask opens it for the sections of the login answer, once its list is loaded. */
    static ChessPubStoreActivity store(String sections) {
        // EXTRA_SUB carries the section string from the login answer, such as 5 for the member
        // account in these tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChessPubStoreActivity.class);
        intent.putExtra(ChessPubStoreActivity.EXTRA_SUB, sections);
        ChessPubStoreActivity store = Robolectric.buildActivity(ChessPubStoreActivity.class, intent).setup().get();
        ListView list = store.findViewById(android.R.id.list);
        // The list fills asynchronously; waiting for at least one row is what loaded means here.
        await(() -> list.getAdapter().getCount() > 0);
        return store;
    }

    @Test
    public void loginOpensTheStoreAndKeepsTheCredentials() {
        // The spaces and capitals in the user name must be dropped, since st1 is expected to hold
        // member.
        ChessPubLoginActivity activity = login(" Member ", "Member2024");
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChessPubStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra(ChessPubStoreActivity.EXTRA_SUB));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("member", prefs.getString("st1", null));
        // The password is stored encrypted. Decrypting with a cipher keyed by the stored user name
        // recovers it.
        assertEquals("Member2024", new CredentialCipher("member").decrypt(prefs.getString("st2", null)));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity activity = login("member", "Member2023");
        // A wrong password gets the generic chesspub_login_error toast, and the login screen stays
        // open.
        assertEquals(context.getString(R.string.chesspub_login_error), awaitToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredSubscriptionIsRefused() {
        Activity activity = login("lapsed", "Lapsed2020");
        // For the expired account the toast joins LoginTask.ERROR_995 with the unknown-error text.
        // Nothing is started and no user name is stored.
        assertEquals(LoginTask.ERROR_995 + " - " + context.getString(R.string.error_unknown), awaitToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("st1", null));
    }

    @Test
    public void blankFieldStartsNothing() {
        // A password of only spaces counts as blank: no dialog and no toast follow.
        login("member", "  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storeListsTheBooksOfTheUnlockedSectionsOnly() {
        ListView list = store("5").findViewById(android.R.id.list);
        // Only books of the unlocked sections appear: two rows for section string 5.
        assertEquals(2, list.getAdapter().getCount());
        // sections 1 and 3, sorted by the store's order
        assertEquals("Endgame Update", ((StoreBook) list.getAdapter().getItem(0)).title);
        assertEquals("Open Games Update", ((StoreBook) list.getAdapter().getItem(1)).title);
    }

    @Test
    public void downloadedBookIsInTheChessPubFolderAndOpens() throws Exception {
        ChessPubStoreActivity store = store("4");
        ListView list = store.findViewById(android.R.id.list);
        // getView builds a fresh row for position 0 to reach its download button, standing in for
        // a tap on the first list item.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownload).performClick();
        assertEquals(context.getString(R.string.purchase_success), awaitToast());

        // Room refuses the main thread, so the lookup runs on a separate executor.
        Book2 book = Executors.newSingleThreadExecutor()
                .submit(() -> BookDatabase.getInstance(context).getBookDao().getBookByProductId("cp-endgames")).get();
        // The downloaded book is filed under the localized chess_publishing folder name.
        assertEquals(context.getString(R.string.chess_publishing), book.folder);
        BookActivity.startBookActivity(store, new LocalBook(book), AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY, 1);
        // The reader is built from the intent that startBookActivity left on the store's shadow.
        BookActivity reader = Robolectric.buildActivity(BookActivity.class, shadowOf(store).getNextStartedActivity())
                .setup().get();
        assertEquals("Endgame Update", reader.getTitle().toString());
    }

    @Test
    public void logoutForgetsTheCredentials() {
        // Seeds credentials in the same form that login writes, so logout has something to clear;
        // commit writes them at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("st1", "member").putString("st2", new CredentialCipher("member").encrypt("Member2024")).commit();
        ChessPubStoreActivity store = store("5");
        shadowOf(store).clickMenuItem(R.id.menu_chesspub_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertNull(prefs.getString("st1", null));
        assertNull(prefs.getString("st2", null));
    }

    @Test
    public void nextVisitLogsInWithTheStoredCredentials() {
        // A real login first, so the credentials are on file for the library.
        await(login("member", "Member2024")::isFinishing);
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity home = controller.get();
        ((TabLayout) home.findViewById(R.id.indicator)).getTabAt(1).select();
        await(() -> LibraryActivity.chessPubEnabled);
        ArrayList<View> cell = new ArrayList<>();
        // The entry is found by its display text anywhere in the window, not by id.
        home.getWindow().getDecorView().findViewsWithText(cell, home.getString(R.string.display_chess_publishing),
                View.FIND_VIEWS_WITH_TEXT);
        cell.get(0).performClick();
        // The store must receive the same section string that the fresh login produced.
        Intent next = awaitStarted(home, ChessPubStoreActivity.class);
        assertEquals("5", next.getStringExtra(ChessPubStoreActivity.EXTRA_SUB));
        controller.destroy(); // its store loads would otherwise reach into the next test
    }
}
