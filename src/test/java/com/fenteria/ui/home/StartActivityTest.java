/*
 * Checks how StartActivity routes a fresh install: to the login screen first, then to the library
 * after skip or sign-in, out of the app on a cancelled login, and straight to the reader when a
 * last book is saved. Robolectric only records the activities an activity starts, so each test
 * takes the recorded intent with Library.awaitStarted, builds the started activity itself, and
 * hands results back by hand. The start and login fields are shared between the helpers, so
 * startAtLogin has to run before finishLogin.
 */
package com.fenteria.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenteria.R;
import com.fenteria.backend.BackendClient;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.login.LoginActivity;
import com.fenteria.login.LoginPreferences;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.BookActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The start path: StartActivity routes to the login screen, the last book or the library. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Set by startAtLogin or by a test itself; finishLogin and assertLibraryWithTabs read it, so
     * it must be assigned before they run.
     */
    private StartActivity start;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Library.freshInstall();
    }

    @After
    public void tearDown() {
        // The session lives in static state on BackendClient, so a test that signed in would
        // otherwise stay signed in for the next one.
        BackendClient.clearSession();
    }

    /** Launches StartActivity; returns the login screen it starts. */
    private LoginActivity startAtLogin() {
        // setup() runs the activity up to resumed, which is where StartActivity decides where to
        // route.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Waits on the main looper, passing over intents with no component such as the system
        // permission request.
        Intent intent = Library.awaitStarted(start);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The same intent is reused so the login screen gets whatever extras StartActivity put on
        // it.
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return login;
    }

    /** The login screen's result reaches StartActivity, as Android delivers it. */
    private Intent finishLogin() {
        assertTrue(login.isFinishing());
        // The request intent is matched against the one StartActivity started for a result, and
        // the login screen's own result code is passed on, as Android would deliver it.
        shadowOf(start).receiveResult(new Intent(start, LoginActivity.class), shadowOf(login).getResultCode(), null);
        return Library.awaitStarted(start);
    }

    private void assertLibraryWithTabs(Intent intent) {
        assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(start.isFinishing());
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        TabLayout tabs = library.findViewById(R.id.indicator);
        // The library's tab indicator must show 3 tabs.
        assertEquals(3, tabs.getTabCount());
    }

    @Test
    public void firstStartShowsLoginAndSkipOpensTheLibraryWithItsTabs() {
        startAtLogin().findViewById(R.id.btnSkip).performClick();
        assertLibraryWithTabs(finishLogin());
        // Skipping must be saved, since the last-book test relies on the same preference to bypass
        // the login screen.
        assertTrue(LoginPreferences.isLoggedInSkipped(start));
    }

    @Test
    public void signInOnTheLoginScreenOpensTheLibrary() {
        startAtLogin();
        ((EditText) login.findViewById(R.id.etEmail)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("Reader2024");
        login.findViewById(R.id.btnSignIn).performClick();
        // consent first, then the sign-in goes on
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-in answer arrives off the main thread, so the looper runs until the callback
        // has finished the login screen.
        Library.await(() -> login.isFinishing());
        assertLibraryWithTabs(finishLogin());
        assertTrue(BackendClient.isLoggedIn());
        // The session must hold the address the user typed.
        assertEquals("reader@example.com", BackendClient.getAccountEmail());
    }

    @Test
    public void aCancelledLoginClosesTheApp() {
        startAtLogin();
        // Back on the login screen cancels it.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // RESULT_CANCELED is given directly rather than read from the login screen.
        shadowOf(start).receiveResult(new Intent(start, LoginActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());
        // Runs any posted work, so a start that StartActivity queued would show up in the check
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may be started after a cancelled login.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void aSavedLastBookReopensInTheReader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Room refuses queries on the main thread, so the first listed book is read on a worker
        // thread.
        Book2 sample = Library.offMain(() -> BookDatabase.getInstance(context).getBookDao().getAllBooks().get(0));
        // With a saved last book and a skipped login, StartActivity goes to the reader instead of
        // the login screen or the library.
        RecentBookStore.setLastBookRowId(context, sample.rowId);
        LoginPreferences.setLoggedInSkipped(context);

        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent reader = Library.awaitStarted(start);
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        LocalBook book = reader.getParcelableExtra(BookActivity.EXTRA_LOCAL_BOOK);
        assertEquals(sample.productId, book.getProductId());
        // The reader is told it was opened automatically rather than by the user.
        assertEquals("AUTO", reader.getStringExtra(BookActivity.EXTRA_OPENED_FROM));
        assertTrue(start.isFinishing());
    }
}
