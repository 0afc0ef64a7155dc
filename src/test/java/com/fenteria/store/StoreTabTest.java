/*
 * Exercises the library's STORE tab against the server's catalogue: browsing by publisher, the
 * category filter, toolbar search, details pages, samples, buying in both billing modes, pull to
 * refresh and position search. openStore selects the tab before every test and waits for the
 * recent releases, and close tears the activity down afterwards. Expected titles are taken from
 * StoreCache and sorted, so each list check compares the rendered rows with the cached catalogue.
 * Server pages are fetched directly over HTTP to check what a WebView would show.
 */
package com.fenteria.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.BookActivity;
import com.fenteria.ui.BookDetailsFragment;
import com.fenteria.ui.PositionSearchFragment;
import com.fenteria.backend.ApiClient;
import com.google.gson.Gson;
import com.fenteria.ui.StoreFragment;
import com.fenteria.ui.home.Library;
import com.fenteria.ui.home.LibraryActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The STORE tab of the library, against the stand-in server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {
    private Context context;
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity library;

    @Before
    public void openStore() throws Exception {
        Library.freshInstall();
        context = RuntimeEnvironment.getApplication();
        controller = Library.open();
        library = controller.get();
        ((TabLayout) library.findViewById(R.id.indicator)).getTabAt(1).select();
        Library.await(() -> recents() != null && recents().getAdapter().getItemCount() > 0);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private StoreFragment store() {
        return Library.fragment(library, StoreFragment.class);
    }

    private RecyclerView recents() {
        View view = store().getView();
        // Returns null until the fragment has a view, so await conditions can poll this before the
        // view exists.
        return view == null ? null : view.findViewById(R.id.rvRecents);
    }

    private ListView list() {
        View view = store().getView();
        return view == null ? null : view.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // Asks the adapter for a new row instead of taking the list's child, so positions outside
        // the visible range can still be read.
        return list().getAdapter().getView(position, null, list());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.tvBookTitle)).getText().toString());
        }
        return titles;
    }

    private List<String> catalogue(java.util.function.Predicate<StoreBook> which) {
        List<String> titles = new ArrayList<>();
        // Sorted so the result can be compared with the sorted titles the list renders.
        for (StoreBook book : StoreCache.getInstance().books.values()) if (which.test(book)) titles.add(book.title);
        titles.sort(String::compareTo);
        return titles;
    }

    /** Taps the landing store's publisher cell with that label. */
    private void openPublisher(String label) {
        // The publisher cells are siblings two levels above the recents list. Every TextView whose
        // text equals the label is clicked, and then the method waits for the list to fill.
        ViewGroup cells = (ViewGroup) recents().getParent().getParent();
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            if (cell instanceof TextView && label.contentEquals(((TextView) cell).getText())) cell.performClick();
        }
        Library.await(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() > 0);
    }

    @Test
    public void theLandingStoreShowsRecentReleasesAndAPublishersBooks() {
        assertTrue(recents().getAdapter().getItemCount() > 0);
        openPublisher("Independent");
        List<String> shown = titles();
        shown.sort(String::compareTo);
        // The publisher is matched case-insensitively, so the list must show every book of that
        // publisher, whatever its case.
        assertEquals(catalogue(b -> "Independent".equalsIgnoreCase(b.publisher)), shown);
    }

    private int rowOf(String title) {
        // Rows can arrive after the list first shows, so the method waits for the title before
        // taking its first index.
        Library.await(() -> titles().contains(title));
        return titles().indexOf(title);
    }

    /** Taps a button of a row of the list, as the row the list shows. */
    private void tapInRow(String title, int buttonId) {
        int position = rowOf(title);
        // Converts the adapter position to a child index, for example position 12 with first
        // visible 10 gives child 2. When the row is off screen, the child is null and a fresh
        // adapter row is used instead.
        View row = list().getChildAt(position - list().getFirstVisiblePosition());
        if (row == null) row = row(position);
        row.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in server's page at url, as a WebView gets it; a form posts its fields. */
    private static String page(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // With a form, doOutput turns the request into a POST with a URL-encoded body. Without
        // one, it is a plain GET. The whole response body is read as UTF-8.
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String label(String title, int buttonId) {
        return ((Button) row(rowOf(title)).findViewById(buttonId)).getText().toString();
    }

    @Test
    public void aClosedStoreScreenLeavesTheBus() throws Exception {
        // Reads the fragment's private presenter before recreate destroys the fragment, then
        // checks that the old presenter no longer receives bus events.
        Field presenter = StoreFragment.class.getDeclaredField("controller");
        presenter.setAccessible(true);
        Object closed = presenter.get(store());
        controller.recreate();
        library = controller.get();
        assertFalse(EventBus.getDefault().isRegistered(closed));
    }

    @Test
    public void aCategoryChosenInTheFilterDialogFiltersTheList() {
        // The cell labelled with the complete-list string opens the whole catalogue before
        // filtering.
        openPublisher(context.getString(R.string.view_complete_list));
        library.findViewById(R.id.store_fab_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ChipGroup chips = dialog.findViewById(R.id.chips);
        Chip endgames = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            // When no chip reads "Endgames", endgames stays null and the test stops at the click
            // below.
            if (((Chip) chips.getChildAt(i)).getText().toString().equals("Endgames")) endgames = (Chip) chips.getChildAt(i);
        }
        endgames.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int endgamesId = endgames.getId();
        List<String> shown = titles();
        shown.sort(String::compareTo);
        // The chip's view id is compared with the category ids of the cached books, so only books
        // in that category are expected.
        assertEquals(catalogue(b -> b.categories.stream().anyMatch(c -> c.getId() == endgamesId)), shown);
    }

    @Test
    public void searchFromTheToolbarListsTheMatchingBooks() {
        Toolbar toolbar = library.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        // The query is typed but not submitted. The rendered titles are compared unsorted with the
        // sorted catalogue, so the results must appear in alphabetical order.
        search.setQuery("endgame", false);
        Library.await(() -> list() != null && list().getAdapter() != null);
        Library.await(() -> titles().equals(catalogue(b -> b.title.toLowerCase().contains("endgame"))));
    }

    @Test
    public void aBookTappedInTheListShowsItsDetailsPage() throws Exception {
        openPublisher("Independent");
        int position = rowOf("Endgame Essentials");
        // Passes the adapter row as the clicked view. The details fragment is then read through
        // its static getInstance, and its WebView must have loaded the cached book's detailsUrl.
        list().performItemClick(row(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        BookDetailsFragment details = BookDetailsFragment.getInstance();
        assertTrue(details.isAdded());
        assertEquals(StoreCache.findBook("endgame essentials").detailsUrl, shadowOf(details.webView).getLastLoadedUrl());
        String page = page(shadowOf(details.webView).getLastLoadedUrl(), null);
        assertTrue(page.contains("<h1>Endgame Essentials</h1>") && page.contains("The Lucena at last makes sense.")
                && page.contains("4.7★ (3 reviews)") && page.contains("<a href=\"onBuyButton\">"));
    }

    @Test
    public void aSampleIsDownloadedThenOpens() {
        openPublisher("Independent");
        // The first tap downloads the sample, shown by the success toast and the button turning to
        // "open". The second tap starts BookActivity with a LocalBook marked as a sample.
        tapInRow("Endgame Essentials", R.id.btnSample);
        Library.await(() -> context.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        Library.await(() -> label("Endgame Essentials", R.id.btnSample).equals(context.getString(R.string.btn_open)));
        tapInRow("Endgame Essentials", R.id.btnSample);
        Intent reader = Library.awaitStarted(library);
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        LocalBook book = reader.getParcelableExtra(BookActivity.EXTRA_LOCAL_BOOK);
        assertTrue(book.isSample());
        assertEquals("endgame essentials", book.getProductId().toLowerCase());
    }

    @Test
    public void buyingWithTheUnpaidBillingServiceLeavesTheBookLocked() {
        openPublisher("Independent");
        // The count taken before the tap shows that no toast at all follows the purchase attempt.
        int toasts = ShadowToast.shownToastCount();
        tapInRow("Tactics Primer", R.id.btnBuy);
        // the store answers as if the user cancelled: nothing is bought, nothing downloaded
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.buy), label("Tactics Primer", R.id.btnBuy));
        assertTrue(!StorePresenter.isInPurchases("tactics primer"));
    }

    @Test
    public void aBookTheAccountOwnsShowsAsOwnedAndOpens() {
        // Signing in loads the account's purchases. Endgame Essentials is among them, so its buy
        // button leaves the "buy" label before being tapped.
        library.signIn("reader@example.com", "Reader2024");
        Library.await(() -> StorePresenter.isInPurchases("endgame essentials"));
        openPublisher("Independent");
        Library.await(() -> !label("Endgame Essentials", R.id.btnBuy).equals(context.getString(R.string.buy)));
        // downloaded once, then opened
        tapInRow("Endgame Essentials", R.id.btnBuy);
        Library.await(() -> label("Endgame Essentials", R.id.btnBuy).equals(context.getString(R.string.btn_open)));
        tapInRow("Endgame Essentials", R.id.btnBuy);
        Intent reader = Library.awaitStarted(library);
        LocalBook book = reader.getParcelableExtra(BookActivity.EXTRA_LOCAL_BOOK);
        assertTrue(!book.isSample());
        assertEquals("endgame essentials", book.getProductId().toLowerCase());
    }

    @Test
    public void pullToRefreshReloadsTheCatalogue() throws Exception {
        openPublisher("Independent");
        // Counts catalogue fetches in the server log before the refresh, so that exactly one more
        // is expected afterwards.
        int fetched = Collections.frequency(Library.serverLog(), "GET /bookreader/books-v2.json");
        SwipeRefreshLayout swipe = store().getView().findViewById(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Calls the private refresh listener as a swipe would. Setting refreshing first lets the
        // wait below see it drop back to false when the reload ends.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Library.await(() -> !swipe.isRefreshing());
        assertEquals(fetched + 1, Collections.frequency(Library.serverLog(), "GET /bookreader/books-v2.json"));
        assertTrue(titles().contains("Endgame Essentials"));
    }

    @Test
    public void aBookBoughtWithThePaidBillingServiceIsOwned() throws Exception {
        // Switches the billing class's static flags by reflection. The finally block turns paid
        // back off and empties ownedPurchases, so later tests again see the unpaid mode with
        // nothing owned.
        Class<?> billing = Class.forName("com.android.billingclient.api.BillingClient");
        Field paid = billing.getDeclaredField("paid");
        paid.setAccessible(true);
        Field owned = billing.getDeclaredField("ownedPurchases");
        owned.setAccessible(true);
        paid.set(null, true);
        try {
            library.signIn("reader@example.com", "Reader2024");
            Library.await(() -> StorePresenter.isInPurchases("endgame essentials"));
            openPublisher("Independent");
            tapInRow("Tactics Primer", R.id.btnBuy);
            Library.await(() -> StorePresenter.isInPurchases("tactics primer"));
            Library.await(() -> !label("Tactics Primer", R.id.btnBuy).equals(context.getString(R.string.buy)));
            Library.await(() -> {
                try {
                    // serverLog can throw a checked exception, which a BooleanSupplier may not, so
                    // it is wrapped.
                    return Library.serverLog().contains("POST /accounts/reader@example.com/purchases");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            paid.set(null, false);
            ((List<?>) owned.get(null)).clear();
        }
    }

    @Test
    public void positionSearchOpensFromTheStoreAndATappedResultLeadsToItsBook() throws Exception {
        store().getView().findViewById(R.id.btnPositionSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PositionSearchFragment search = Library.fragment(library, PositionSearchFragment.class);
        WebView web = search.getView().findViewById(R.id.webview);
        // The position search opens in the fragment's WebView at the server's /positionsearch
        // path.
        assertEquals(ApiClient.getServerUrl() + "/positionsearch", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(ApiClient.getServerUrl() + "/positionsearch", null).contains("<form method=\"post\""));
        // A position with only the two kings is held by no book.
        assertTrue(page(ApiClient.getServerUrl() + "/positionsearch", "fen=8%2F8%2F8%2F8%2F8%2F8%2F8%2Fk6K+w").contains("No book holds this position."));
        // the position after 1. Nc7+ Kd7 of a game that starts from its own FEN; the link is tapped
        String page = page(ApiClient.getServerUrl() + "/positionsearch", "fen=r7%2F2Nk4%2F8%2F8%2F8%2F8%2F8%2F4K3+w+-+-+2+2");
        // Only Tactics Primer holds the position, so its reader link is present and no Endgame
        // book is listed.
        assertTrue(page.contains("<a href=\"/reader?book=tactics%20primer\">Tactics Primer</a>") && !page.contains("Endgame"));
        // Tapping the result link goes through the WebViewClient, which evaluates JavaScript. The
        // callback is then given the page as a JSON-quoted string, the form in which
        // evaluateJavascript hands results back.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiClient.getServerUrl() + "/reader?book=tactics%20primer");
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(page));
        shadowOf(Looper.getMainLooper()).idle();
        BookDetailsFragment details = BookDetailsFragment.getInstance();
        assertTrue(details.isAdded());
        // The tapped result opens the book's details page, named by its product id under the
        // reader base URL.
        assertEquals(ApiClient.getReaderBaseUrl() + "book-details.html?id=tactics primer", shadowOf(details.webView).getLastLoadedUrl());
    }
}
