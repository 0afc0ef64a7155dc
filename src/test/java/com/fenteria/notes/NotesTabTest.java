/*
 * Exercises the library's notes tab under Robolectric. Notes are written straight into
 * NotesDatabase as the reader saves them, the library is opened on its third tab, and the
 * RecyclerView's laid-out rows are read back as "title: note" strings. Tests with an account sign
 * in through the activity and call the backend through ApiClient; the server's request log
 * confirms cover and book downloads. Every test calls openNotesTab, because close tears down the
 * controller it sets and then clears BackendClient's static session and account state so no login
 * carries into the next test.
 */
package com.fenteria.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsEvents;

import com.fenteria.R;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Credentials;
import com.fenteria.backend.domain.Note;
import com.fenteria.backend.domain.RegisterAccountRequest;
import com.fenteria.book.BookDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.store.StorePresenter;
import com.fenteria.ui.BookActivity;
import com.fenteria.ui.home.Library;
import com.fenteria.ui.home.LibraryActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The NOTES tab of the library: list, open and delete notes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotesTabTest {
    private Context context;
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity library;
    private NotesFragment notes;
    /**
     * Refetched after a recreate, since the old view belongs to the destroyed fragment.
     */
    private RecyclerView list;

    @Before
    public void freshInstall() throws Exception {
        // Notes are added after this and before openNotesTab, so the tab's first load already sees
        // them.
        Library.freshInstall();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // BackendClient keeps the session in static state that outlives the activity, so it is
        // cleared here.
        BackendClient.clearSession();
        BackendClient.accountState = null;
    }

    /** A note as the reader's note editor saves it. */
    private void addNote(String bookId, int chapterNo, Integer childIndex, String text) {
        // childIndex may be null, as for the Tactics Primer note in the first test.
        NotesVO note = new NotesVO(0.5f, bookId, chapterNo, childIndex, "Chapter " + chapterNo);
        note.setText(text);
        // The update time orders the list: a note added later is shown first.
        note.updated = System.currentTimeMillis();
        new NotesDatabase(context).insert(note);
    }

    /** The library, as the start path opens it, on its third tab. */
    private void openNotesTab() {
        controller = Library.open();
        library = controller.get();
        ((TabLayout) library.findViewById(R.id.indicator)).getTabAt(2).select();
        notes = Library.fragment(library, NotesFragment.class);
        Library.await(() -> notes.getView() != null);
        list = notes.getView().findViewById(R.id.rvNotes);
    }

    /** The rows shown, as "book title: note". */
    private List<String> rows() {
        // Idles and lays the list out at 480 by 2000 pixels so the RecyclerView binds its
        // children. Without a layout, getChildCount is 0, and only rows that fit in that height
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvBookTitle)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvNote)).getText());
        }
        return rows;
    }

    private ImageView cover(int row) {
        return list.getChildAt(row).findViewById(R.id.imgBookCover);
    }

    private void signIn(String email, String password) {
        library.signIn(email, password);
        // Waits for a device in the account state as well as login, so tests act once the device
        // record has arrived.
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
    }

    private boolean inLibrary(String productId) {
        // Wraps offMain's checked exception so the method can be used inside await lambdas.
        try {
            return Library.offMain(() -> BookDatabase.getInstance(context).getBookDao().getBook(productId)) != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private LocalBook openedBook() {
        Intent reader = Library.awaitStarted(library);
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        // The reader must be told it was opened from a note, by the name of OpenSource.NOTE.
        assertEquals(AnalyticsEvents.BookOpenedEvents.OpenSource.NOTE.name(), reader.getStringExtra(BookActivity.EXTRA_OPENED_FROM));
        return reader.getParcelableExtra(BookActivity.EXTRA_LOCAL_BOOK);
    }

    @Test
    public void listsEveryNoteNewestFirstWithItsBookTitleAndCover() throws Exception {
        addNote("opening principles", 2, 3, "Develop first");
        addNote("tactics primer", 1, null, "Look for forks");
        openNotesTab();
        // The Tactics Primer note was added second, so newest first puts it on top; titles come
        // from the catalogue, not the lower-case ids.
        List<String> expected = Arrays.asList("Tactics Primer: Look for forks", "Opening Principles: Develop first");
        Library.await(() -> rows().equals(expected));
        // the covers come through Volley from the catalogue's icons (its loader delivers them 100 ms late)
        Library.await(() -> {
            // Each poll advances the main looper clock by 100 ms, so covers delivered with a delay
            // arrive before the drawables are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cover(0).getDrawable() != null && cover(1).getDrawable() != null;
        });
        // The cover request uses the URL-encoded product id, a space becoming %20.
        assertTrue(Library.serverLog().contains("GET /books/icons/tactics%20primer.png"));
    }

    @Test
    public void aNoteOpensItsBookAtItsPlace() {
        // the sample the first start installs, as its reader names it
        addNote("opening principles", 2, 3, "Develop first");
        openNotesTab();
        Library.await(() -> rows().size() == 1);
        list.getChildAt(0).performClick();
        LocalBook book = openedBook();
        assertEquals("opening principles", book.getProductId());
        assertEquals(Integer.valueOf(2), book.getLastChapterNo());
        assertEquals(Integer.valueOf(3), book.getChildIndex());
    }

    @Test
    public void aNoteOnABookOfTheAccountNotOnThisDeviceDownloadsItThenOpensIt() throws Exception {
        // The note exists before its book does; the book arrives only with the account's purchases
        // after sign-in.
        addNote("endgame essentials", 2, 4, "The Lucena");
        openNotesTab();
        signIn("reader@example.com", "Reader2024");
        // the account's book is listed, its files not yet here
        Library.await(() -> StorePresenter.isInPurchases("endgame essentials"));
        Library.await(() -> inLibrary("endgame essentials"));
        Library.await(() -> rows().size() == 1);
        list.getChildAt(0).performClick();
        LocalBook book = openedBook();
        // A GET for the book's zip under /books/files/ shows it was fetched before opening; the
        // middle of the path is not checked.
        assertTrue(Library.serverLog().stream().anyMatch(r -> r.startsWith("GET /books/files/") && r.endsWith("/endgame%20essentials.zip")));
        assertEquals("endgame essentials", book.getProductId());
        assertEquals(Integer.valueOf(2), book.getLastChapterNo());
        assertEquals(Integer.valueOf(4), book.getChildIndex());
    }

    @Test
    public void aNoteIsDeletedOnlyOnceItsDialogIsConfirmed() {
        addNote("opening principles", 2, 3, "Develop first");
        openNotesTab();
        Library.await(() -> rows().size() == 1);
        // cancelled first (the row stays to be tapped again), then confirmed
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog is found by tag among the notes fragment's child fragments.
            Dialog confirm = ((DialogFragment) notes.getChildFragmentManager().findFragmentByTag("dlg_delete_note")).getDialog();
            Library.press(confirm, button);
        }
        Library.await(() -> rows().isEmpty());
        // getByBook returns null once the book has no notes left.
        Library.await(() -> new NotesDatabase(context).getByBook("opening principles") == null);
        // With no notes the empty view is shown.
        assertEquals(View.VISIBLE, notes.getView().findViewById(R.id.tvEmptyView).getVisibility());
    }

    @Test
    public void theListReloadsWhenASyncBringsTheAccountsNotes() throws Exception {
        RegisterAccountRequest request = new RegisterAccountRequest();
        // A random 8-character suffix gives each run a new account, so registering does not
        // collide with an earlier run.
        request.setEmail("notes" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        request.setPassword("Notes2024");
        String email = ApiClient.accountApi.register(request).execute().body().getEmail();
        openNotesTab();
        signIn(email, "Notes2024");
        Library.await(() -> notes.getView().findViewById(R.id.tvEmptyView).getVisibility() == View.VISIBLE);

        // another install of the account adds a note
        Note held = new Note();
        held.setId(UUID.randomUUID().toString());
        held.setBookId("endgame essentials");
        held.setChapterNo(3);
        held.setNote("Held note");
        // A separate API login supplies a token for saving the note as another install of the
        // account would.
        String token = ApiClient.accountApi.login(new Credentials(email, "Notes2024")).execute().body().getToken();
        ApiClient.purchaseSyncApi.saveNotes(Collections.singletonList(held), token).execute();

        // the app restored after its process ended: the tab lists this install's notes, then the
        // sync of the resumed session brings the account's
        BackendClient.clearSession();
        BackendClient.accountState = null;
        BackendClient.clearAccountConfig();
        controller.recreate();
        library = controller.get();
        notes = Library.fragment(library, NotesFragment.class);
        list = notes.getView().findViewById(R.id.rvNotes);
        // Right after the recreate the list is empty, since this install has no notes; the held
        // note shows only once the sync has run.
        assertTrue(rows().isEmpty());
        Library.await(() -> rows().equals(Collections.singletonList("Endgame Essentials: Held note")));
    }
}
