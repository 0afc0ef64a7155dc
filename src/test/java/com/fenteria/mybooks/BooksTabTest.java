/*
 * Drives the library's book list under Robolectric. Each test starts from Library.freshInstall,
 * opens LibraryActivity and waits until MyBooksFragment's ListView has rows. It then acts through
 * menus, dialogs, context items, EventBus search events or the swipe listener, and checks the
 * list, the BookDao rows and the book directories on external storage. Database calls run through
 * Library.offMain, and anything that settles asynchronously is polled with Library.await. Dialog
 * steps idle the main looper first, so the dialog exists before it is read. The @After close needs
 * controller set, so open() runs in setup; tests that restart the activity refetch library and
 * books.
 */
package com.fenteria.mybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenteria.R;
import com.fenteria.backend.BackendClient;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.ui.MyBooksFragment;
import com.fenteria.ui.home.Library;
import com.fenteria.ui.home.LibraryActivity;
import com.fenteria.ui.BookActivity;
import com.fenteria.util.AppUtils;
import com.fenteria.util.AppConstants;
import com.fenteria.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.BooksRefreshedEvent;
import search.SearchEvent;

/** The BOOKS tab of the library: list, sort, folders, search, delete. */
@RunWith(RobolectricTestRunner.class)
public class BooksTabTest {
    private Context context;
    private BookDao dao;
    /**
     * Reassigned by open(); close() tears down whichever controller is current at the end of the
     * test.
     */
    private ActivityController<LibraryActivity> controller;
    /**
     * library and books must point at the live activity instance; after a recreate they are
     * fetched again, since the old ones belong to the destroyed activity.
     */
    private LibraryActivity library;
    private MyBooksFragment books;

    @Before
    public void openLibrary() throws Exception {
        Library.freshInstall();
        context = RuntimeEnvironment.getApplication();
        dao = BookDatabase.getInstance(context).getBookDao();
        // Every test starts with the activity created and the list filled, so test bodies can read
        // rows at once.
        open();
    }

    @After
    public void close() {
        // Also called mid-test by sortByTitleIsKeptAcrossStarts before open(), so a reopened
        // library can only show what was persisted.
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Library.open();
        library = controller.get();
        books = Library.fragment(library, MyBooksFragment.class);
        // Blocks until the fragment's load has filled the adapter; reading rows before that would
        // see an empty list.
        Library.await(() -> list().getCount() > 0);
    }

    private ListView list() {
        return books.getListView();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Casts each adapter item to Book2, so every row in the list must be a book.
        for (int i = 0; i < list().getCount(); i++) titles.add(((Book2) list().getItemAtPosition(i)).title);
        return titles;
    }

    private Spinner folders() {
        return library.findViewById(R.id.foldersSpinner);
    }

    /** Types a name into the dialog the button opened and presses OK. */
    private void answer(String name) {
        // Runs the main-looper work the button click posted, so the dialog is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText is found by type in the dialog's view tree, so the helper serves any name
        // dialog with a single input.
        EditText input = Library.find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the folder spinner reflects the OK handler before callers assert on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsMyBooksWithCoverTitleAuthorAndSampleLabel() {
        Book2 first = (Book2) list().getItemAtPosition(0);
        // The row is built straight from the adapter with no convertView, which gives a freshly
        // bound view of row 0.
        View row = list().getAdapter().getView(0, null, list());
        assertEquals(first.title, ((TextView) row.findViewById(R.id.tvBookTitle)).getText().toString());
        assertEquals(first.author, ((TextView) row.findViewById(R.id.tvBookInfo)).getText().toString());
        // Row 0 must be a sample for its sample label to be visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.labelSample).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgBookCover).getVisibility());
    }

    /** Reads the last title last, so that "recent first" puts it on top; returns it. */
    private Book2 readLastTitle() throws Exception {
        // Picks the alphabetically greatest title. For example, between "Opening Principles" and
        // "Tactics Primer" it picks "Tactics Primer", which a title sort puts last and
        // recent-first puts on top.
        Book2 last = Library.offMain(() -> dao.getAllBooks().stream().max((a, b) -> a.title.compareTo(b.title)).get());
        // A lastUsed of now makes this the most recently read book.
        last.lastUsed = System.currentTimeMillis();
        Library.offMain(() -> { dao.updateBook(last); return null; });
        // Waits for the list to pick up the database change and reorder.
        Library.await(() -> titles().get(0).equals(last.title));
        return last;
    }

    @Test
    public void sortByTitleIsKeptAcrossStarts() throws Exception {
        Book2 last = readLastTitle();

        shadowOf(library).clickMenuItem(R.id.menu_sort);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the sort dialog is title order, which the following wait confirms by expecting
        // the latest-read book at the bottom.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Waiting for the last title to reach the end ensures the resort has been applied before
        // the order is compared.
        Library.await(() -> titles().get(titles().size() - 1).equals(last.title));
        List<String> sorted = new ArrayList<>(titles());
        // The expected order is the shown titles sorted with String.compareTo, which is
        // case-sensitive, so the app must order titles the same way.
        sorted.sort(String::compareTo);
        assertEquals(sorted, titles());

        // A full teardown and a new activity; the same order afterwards shows the sort choice was
        // stored, not held in the destroyed activity.
        close();
        open();
        assertEquals(sorted, titles());
    }

    @Test
    public void theSortDialogOutlivesARotation() throws Exception {
        Book2 last = readLastTitle();
        shadowOf(library).clickMenuItem(R.id.menu_sort);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreates the activity while the sort dialog is showing; the references are refetched
        // because the old ones belong to the destroyed instance.
        controller.recreate();
        library = controller.get();
        books = Library.fragment(library, MyBooksFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is now the one restored in the new activity, and picking title sort
        // there must still reorder the list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Library.await(() -> titles().get(titles().size() - 1).equals(last.title));
    }

    @Test
    public void foldersAreCreatedRenamedAndRemovedButMainIsRefused() {
        library.findViewById(R.id.addFolderButton).performClick();
        // A folder named Main is refused with the forbidden_folder toast.
        answer("Main");
        assertEquals(context.getString(R.string.forbidden_folder), ShadowToast.getTextOfLatestToast());
        library.findViewById(R.id.addFolderButton).performClick();
        // A name of blanks adds nothing either, so the spinner still holds only Main.
        answer("   ");
        assertEquals(1, folders().getCount());

        library.findViewById(R.id.addFolderButton).performClick();
        answer("Openings");
        // New folders follow Main in the spinner, so Openings lands at position 1.
        assertEquals(2, folders().getCount());
        assertEquals("Openings", folders().getItemAtPosition(1));

        // Rename and remove act on the selected folder, so the selection is set before each
        // button.
        folders().setSelection(1);
        library.findViewById(R.id.editFolderButton).performClick();
        answer("Endgames");
        assertEquals("Endgames", folders().getItemAtPosition(1));

        folders().setSelection(1);
        library.findViewById(R.id.removeFolderButtom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, folders().getCount());
        assertEquals("Main", folders().getSelectedItem());
    }

    /** A tap on the row's context menu item, as Android delivers it. */
    private void contextMenu(int position, int itemId) {
        // Calls the handler directly with a menu item whose getMenuInfo reports the row as both
        // position and id, as an AdapterView does for a long press. The target view is null, so
        // this works only while the handler reads the position or id.
        books.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        // Lets the dialog or work the handler posted run before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBookMovedToAFolderShowsOnlyThere() throws Exception {
        library.findViewById(R.id.addFolderButton).performClick();
        answer("Openings");
        // Starts in Main and takes its count before the move, to compare once the book has left.
        folders().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        int before = list().getCount();
        Book2 moved = (Book2) list().getItemAtPosition(0);
        contextMenu(0, R.id.menu_move_to_folder);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The spinner must switch to the target folder and show exactly the moved book.
        Library.await(() -> folders().getSelectedItemPosition() == 1 && list().getCount() == 1);
        assertEquals(moved.title, titles().get(0));
        // The book's folder column holds the folder's name.
        assertEquals("Openings", Library.offMain(() -> dao.getBookById(moved.rowId)).folder);
        folders().setSelection(0);
        // Back in Main the list is one shorter, so the book appears only in its new folder.
        Library.await(() -> list().getCount() == before - 1);
    }

    @Test
    public void aDeletedSampleLosesItsRowAndFiles() throws Exception {
        // Finds the row whose productId is the first entry of AppConstants.BOOK_IDS.
        int position = position(b -> AppConstants.BOOK_IDS[0].equals(b.productId));
        Book2 sample = item(position);
        // A book's files live in a directory of the app's external files dir named after its
        // description without the extension.
        File files = new File(context.getExternalFilesDir(null), FileUtils.stripFileExtension(sample.description));
        // Checked up front, so the later absence shows the deletion removed it.
        assertTrue(files.exists());
        contextMenu(position, R.id.menu_delete);
        Library.await(() -> !titles().contains(sample.title));
        // The database row is gone as well as the list row; the directory is removed
        // asynchronously, hence the wait.
        assertEquals(null, Library.offMain(() -> dao.getBookById(sample.rowId)));
        Library.await(() -> !files.exists());
    }

    @Test
    public void searchTextFiltersByTitleOrAuthor() {
        Book2 first = (Book2) list().getItemAtPosition(0);
        // The query is the first four characters of the first title in upper case, so matching
        // must ignore case; a title of "Opening Principles" gives "OPEN".
        EventBus.getDefault().post(new SearchEvent(first.title.substring(0, 4).toUpperCase()));
        Library.await(() -> list().getCount() >= 1);
        // Each remaining row must carry the query in its title, both sides compared in lower case.
        for (String title : titles()) assertTrue(title.toLowerCase().contains(first.title.substring(0, 4).toLowerCase()));
        EventBus.getDefault().post(new SearchEvent("no such book"));
        // A query that matches nothing leaves the list empty.
        Library.await(() -> list().getCount() == 0);
        assertFalse(titles().contains(first.title));
    }

    private Book2 item(int position) {
        return (Book2) list().getItemAtPosition(position);
    }

    private int position(Predicate<Book2> which) {
        // Linear scan that returns -1 when no row matches, which tap waits out.
        for (int i = 0; i < list().getCount(); i++) if (which.test(item(i))) return i;
        return -1;
    }

    /** Taps the row of the first book that matches, once the list shows one. */
    private Book2 tap(Predicate<Book2> which) {
        // Matching rows may arrive later, after a sign-in or a sync, so the tap waits until one
        // exists.
        Library.await(() -> position(which) >= 0);
        int position = position(which);
        // The click passes a freshly built row view along with the position and id.
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
        return item(position);
    }

    private void assertReaderOpened(Book2 book) {
        // The started Intent must target BookActivity and carry a LocalBook parcelable with the
        // tapped book's productId.
        Intent reader = Library.awaitStarted(library);
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(book.productId, ((LocalBook) reader.getParcelableExtra(BookActivity.EXTRA_LOCAL_BOOK)).getProductId());
    }

    private File filesOf(String productId) throws Exception {
        // Reads the book again, so the path uses the description stored after any download.
        Book2 book = Library.offMain(() -> dao.getBook(productId));
        return new File(context.getExternalFilesDir(null), FileUtils.stripFileExtension(book.description));
    }

    @Test
    public void aBookWhoseFilesAreHereOpensInTheReader() {
        // A book whose description passes hasBookZipName is tapped and must open the reader
        // directly.
        assertReaderOpened(tap(b -> AppUtils.hasBookZipName(b.description)));
    }

    @Test
    public void aSampleThatMustDownloadFirstOpensOnceDownloaded() throws Exception {
        // a catalogue sample the store put in the library, its files not yet here
        Book2 book = tap(b -> !AppUtils.hasBookZipName(b.description));
        assertReaderOpened(book);
        // The directory is looked up by the lower-cased productId.
        assertTrue(filesOf(book.productId.toLowerCase()).exists());
    }

    @Test
    public void anOwnedBookIsDownloadedAndItsMissingFilesRestored() throws Exception {
        // Signing in brings the account's purchases into the list.
        library.signIn("reader@example.com", "Reader2024");
        // the account's purchase comes into the library as a cloud book
        Book2 owned = tap(b -> b.productId.equalsIgnoreCase("endgame essentials") && b.isLocal == 0);
        assertReaderOpened(owned);
        File files = filesOf("endgame essentials");
        assertTrue(files.exists());

        // With the directory deleted, a second tap raises a dialog; its positive button downloads
        // again, after which the reader opens and the files exist once more.
        FileUtils.deleteRecursively(files);
        tap(b -> b.productId.equalsIgnoreCase("endgame essentials") && b.isLocal == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertReaderOpened(owned);
        assertTrue(files.exists());
    }

    /**
     * The EventBus subscriber fills this list, possibly from another thread, hence the
     * copy-on-write list.
     */
    private final List<Object> refreshed = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onPurchasesReloaded(BooksRefreshedEvent event) {
        refreshed.add(event);
    }

    /** What a pull on the list does: SwipeRefreshLayout calls its listener. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = library.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout exposes no getter for its listener, so the private field mListener is
        // read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) then onRefresh reproduces what a user's pull does.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullToRefreshIsRefusedWhenLoggedOut() throws Exception {
        pullToRefresh();
        assertEquals(context.getString(R.string.login_to_sync), ShadowToast.getTextOfLatestToast());
        // Logged out, the refresh shows the login_to_sync toast and the indicator is turned off
        // again.
        assertFalse(((SwipeRefreshLayout) library.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void pullToRefreshReloadsThePurchasesWhenSignedIn() throws Exception {
        library.signIn("reader@example.com", "Reader2024");
        // Waits for login and device enablement, so the pull is not made before the session is
        // ready.
        Library.await(() -> BackendClient.isLoggedIn() && BackendClient.isDeviceEnabled());
        // Registered just for this pull and unregistered in finally, so a failed wait leaves no
        // subscriber on the default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            pullToRefresh();
            // Success means a BooksRefreshedEvent arrived and the refreshing indicator was
            // cleared.
            Library.await(() -> !refreshed.isEmpty());
            Library.await(() -> !((SwipeRefreshLayout) library.findViewById(R.id.swipeContainer)).isRefreshing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aDeviceTheServerDisabledLosesItsCloudBooks() throws Exception {
        // a full copy from the account, as a restore leaves it
        Book2 cloud = new Book2();
        cloud.title = "Opening Principles";
        cloud.productId = "opening principles";
        cloud.isLocal = 0;
        // Inserted straight into the DAO, so the row exists without any files or sign-in.
        Library.offMain(() -> { dao.insertBook(cloud); return null; });
        Predicate<Book2> isCloud = b -> "opening principles".equals(b.productId) && b.isLocal == 0;
        Library.await(() -> position(isCloud) >= 0);
        // this account may use one device and already has one: this one stays disabled
        library.signIn("full@example.com", "Full2024x");
        // The cloud row leaves the list and the database, while local books (isLocal 1) stay.
        Library.await(() -> position(isCloud) < 0);
        assertEquals(null, Library.offMain(() -> dao.getBookByProductId("opening principles")));
        assertTrue(position(b -> b.isLocal == 1) >= 0);
    }
}
