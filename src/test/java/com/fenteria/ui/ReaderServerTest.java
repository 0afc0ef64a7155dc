/*
 * Robolectric tests of the reader's jobs that use the signed-in account. Before each test a login
 * event is posted, and the test waits until BackendClient reports a session and a registered
 * device. The tests cover four jobs: a review is rated, edited and removed both locally and on the
 * server; a chapter's mark is synced, forgotten and fetched back; a downloaded book is narrated
 * with its move marks; and a bundled sample of an owned book is bought and downloaded in full. The
 * helpers storeBook and download build the catalogue entry and fetch the book the same way the
 * store does.
 */
package com.fenteria.ui;

import static com.fenteria.ui.ReaderActionsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import com.android.billingclient.api.StandInStore;
import com.fenteria.book.Book2;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.FileUtils;
import org.robolectric.shadows.ShadowToast;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenteria.BookDownloadTask;
import com.fenteria.DownloadStatus;
import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Book;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.markups.MarkupDaoImpl;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.ReviewDialogFragment;
import com.fenteria.store.BookListCallback;
import com.fenteria.store.StoreCache;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import events.LoginRequestEvent;

/** The reader's jobs that need the account: review, the chapter's marks, buying the full book, listening. */
public class ReaderServerTest extends ReaderTestBase {
    /**
     * The product id that both the review test and the narration test treat as owned. The purchase
     * test asserts that it equals AppConstants.BOOK_IDS[1].
     */
    static final String OWNED = "endgame essentials";

    @Before
    public void signIn() throws Exception {
        // A bare activity that serves only as the host for the login flow.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BackendClient.login(host, true, null);
        EventBus.getDefault().post(new LoginRequestEvent("reader@example.com", "Reader2024"));
        // Both parts are awaited: being logged in alone is not enough until the account state also
        // has a device.
        await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
    }

    @After
    public void forgetPurchases() {
        StoreCache.getInstance().purchases = null;
    }

    /** The catalogue's entry as the store makes it (StorePresenter.toBookVO). */
    static StoreBook storeBook(String id) throws Exception {
        // The callback may add from another thread while await reads the list, hence the
        // concurrent list.
        List<Book> catalogue = new CopyOnWriteArrayList<>();
        // Timestamp 0 asks for entries since the start, so the wanted book is in the returned
        // batch.
        BackendClient.fetchBooksSince(0L, new BookListCallback() {
            @Override public void onLoadStarted() { }
            @Override public void onBooksLoaded(List<Book> books, boolean fromCache, long timestamp) { catalogue.addAll(books); }
        });
        await(() -> !catalogue.isEmpty());
        // get() throws if the id is not in the catalogue, failing the test at this point.
        Book b = catalogue.stream().filter(e -> e.getIapBookId().equals(id)).findFirst().get();
        return new StoreBook(b.getTitle(), b.getIcon(), b.getBookDetailsURL(), b.getPublisher(), b.getAuthor(),
                b.getPath(), b.getFreePath(), id, b.getDateUploaded(), b.getRev(), b.getRating(), b.getReviews());
    }

    /** The book downloaded from the server as the store downloads it, read back as the library reads it. */
    static LocalBook download(String id, boolean sample) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<DownloadStatus> done = new CopyOnWriteArrayList<>();
        // The download reports its statuses through done::add. The wait ends at the first status
        // reported, and the row is then read back as either the sample or the full book, by
        // product id.
        BookDownloadTask.startDownload(context, done::add, storeBook(id), sample, null, true);
        await(() -> !done.isEmpty());
        BookDao dao = BookDatabase.getInstance(context).getBookDao();
        return offMain(() -> new LocalBook(sample ? dao.getSampleBook(id) : dao.getBookByProductId(id)));
    }

    /** The review dialog the menu's "rate this book" opens (the presenter reads the stored review first). */
    static AlertDialog rateFromTheMenu(BookActivity activity, Object previous) throws Exception {
        // The wait ends only when the fragment under "reviewfrag" is a different object from
        // previous. This stops a second call from returning the dialog of an earlier one.
        shadowOf(activity).clickMenuItem(R.id.menu_rate_this_book);
        await(() -> {
            Object shown = activity.getSupportFragmentManager().findFragmentByTag("reviewfrag");
            return shown != null && shown != previous;
        });
        return (AlertDialog) ((ReviewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reviewfrag")).getDialog();
    }

    static List<com.fenteria.backend.domain.BookReview> serverReviews() throws Exception {
        // The server's reviews are fetched with the session token; execute() makes the call
        // synchronous.
        return ApiClient.sessionApi.getReviews(BackendClient.accountState.getToken()).execute().body();
    }

    @Test
    public void reviewIsRatedEditedAndRemoved() throws Exception {
        // owned, as the store's purchase query records it
        StoreCache.getInstance().purchases = new HashMap<>(Map.of(OWNED, ""));
        BookActivity activity = open(installBook(OWNED, false, 2, null)).get();
        AlertDialog dialog = rateFromTheMenu(activity, null);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.etReview)).setText("Clear and deep");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // stored, then posted by the sync, which gives it the server's id
        await(() -> call(() -> storedReview(OWNED) != null && storedReview(OWNED).reviewId != null));
        assertEquals(4.0, serverReviews().get(0).getRating(), 0);

        Object first = activity.getSupportFragmentManager().findFragmentByTag("reviewfrag");
        dialog = rateFromTheMenu(activity, first);
        EditText text = dialog.findViewById(R.id.etReview);
        // Reopening shows the stored text, so this edit updates the existing review.
        assertEquals("Clear and deep", text.getText().toString());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        text.setText("Clearer on a second read");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> call(() -> !storedReview(OWNED).shouldSync && serverReviews().get(0).getRating() == 5));
        // After the edit the server still holds exactly one review for the account.
        assertEquals(1, serverReviews().size());
        assertEquals("Clearer on a second read", serverReviews().get(0).getDescription());

        Object second = activity.getSupportFragmentManager().findFragmentByTag("reviewfrag");
        // The neutral button on an existing review removes it, both from the local table and from
        // the server.
        rateFromTheMenu(activity, second).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await(() -> call(() -> storedReview(OWNED) == null && serverReviews().isEmpty()));
    }

    static BookReview storedReview(String productId) throws Exception {
        return ReaderActionsTest.storedReview(RuntimeEnvironment.getApplication(), productId);
    }

    /**
     * Lets a throwing Callable serve as the condition for await, rethrowing any failure unchecked.
     */
    static boolean call(Callable<Boolean> check) {
        try {
            return check.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void chapterMarksComeBackFromTheServer() throws Exception {
        MarkupDaoImpl store = new MarkupDaoImpl(RuntimeEnvironment.getApplication());
        LocalBook book = installBook("book.srv", false, 2, null);
        BookActivity activity = open(book).get();
        activity.onActionItemClicked(new RoboMenuItem(R.id.menu_mark));
        pageCalls(activity, "onMark", "{\"child\":3,\"text\":\"End.\"}", "End.");
        String id = store.getMarkups("book.srv", 2).get(0).getMarkupId();
        // the sync stores it on the server under the chapter's key
        await(() -> store.getUnsynced(null).isEmpty());
        // Closes the first activity, through the base class's controller, before the book is
        // opened again.
        controller.pause().stop().destroy();

        // this install forgets it; the next opening of the chapter gets it from the server
        store.deleteChapterMarkups("book.srv", 2);
        BookActivity reopened = open(book).get();
        await(() -> store.getMarkups("book.srv", 2).size() == 1);
        // The mark fetched back keeps its original id.
        assertEquals(id, store.getMarkups("book.srv", 2).get(0).getMarkupId());
        await(() -> String.valueOf(page(reopened).getLastEvaluatedJavascript())
                .equals("applyMarkup({\"child\":3,\"text\":\"End.\"},\"" + id + "\");"));
    }

    @Test
    public void chapterIsNarratedWithItsMoveMarks() throws Exception {
        // The full book comes from the server because narration needs its audio. Setting the last
        // chapter to 2 makes the book open there.
        LocalBook book = download(OWNED, false);
        book.setLastChapterNo(2);
        // as the store records the catalogue's audio books
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("audio_enabled_books", Collections.singleton(OWNED)).commit();
        BookActivity activity = open(book).get();
        Toolbar bar = activity.findViewById(R.id.toolbar);
        // The listen item shows only once the book is in the "audio_enabled_books" set written
        // above.
        await(() -> bar.getMenu().findItem(R.id.action_listen).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_listen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_controls).getVisibility());
        TextView move = activity.findViewById(R.id.tvCurrentMove);
        SeekBar seek = activity.findViewById(R.id.audio_seekbar);
        ImageButton play = activity.findViewById(R.id.audio_play_pause);
        // five marks a chunk, 1.2 s apart, the first at 0.6 s: 23 moves, 27.6 s
        await(() -> move.getText().toString().equals("1. Kd3"));
        // The seek bar's maximum is the narration's length in milliseconds.
        assertEquals(27600, seek.getMax());
        // The pause icon means narration started by itself.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        ((Spinner) activity.findViewById(R.id.audio_speed_spinner)).setSelection(4); // 2.0x
        idle(100);
        int from = seek.getProgress();
        playFor(2000);
        // Two seconds of play at double speed would give about 4000 ms of progress; the bound of
        // 3000 leaves slack for timing.
        assertTrue(seek.getProgress() - from >= 3000);

        play.performClick();
        idle(100);
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        int paused = seek.getProgress();
        playFor(1000);
        // While paused, the same stretch of time moves the progress not at all.
        assertEquals(paused, seek.getProgress());

        // dragged to 20 s: the next mark is the fourth chunk's third, 9...Ke8 at 21 s
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 20000, true);
        play.performClick();
        await(() -> move.getText().toString().equals("9... Ke8"));

        // a move link tapped while it plays takes the narration to that move's mark (3.Ke3, 5.4 s)
        tapLink(activity, "file:///SetMove(1,5,0)");
        assertEquals("3. Ke3", move.getText().toString());
        playFor(600);
        // Starting from the tapped move's mark at 5.4 s, 600 ms of play should leave progress
        // between 5000 and 7000.
        assertTrue(String.valueOf(seek.getProgress()), seek.getProgress() >= 5000 && seek.getProgress() < 7000);
    }

    /** Time passing while the player's threads do their work. */
    static void playFor(long ms) throws InterruptedException {
        // Runs ms/100 rounds of idle(100) plus a 20 ms real sleep, so both the idled work and the
        // player's threads advance.
        for (long t = 0; t < ms; t += 100) {
            idle(100);
            Thread.sleep(20);
        }
    }

    @Test
    public void ownedBookBoughtFromItsBundledSampleDownloadsInFull() throws Exception {
        // the sample the first start unpacks (LibraryActivity), under the catalogue's id
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getExternalFilesDir(null), AppConstants.BOOK_ZIP_NAMES[1]);
        // The bundled sample is copied from assets and unpacked with AppConstants.ZIP_PASSWORD,
        // which stores its sample row.
        FileUtils.copyAssetToFileQuietly(context, AppConstants.BOOK_ZIP_NAMES[1], zip);
        AppUtils.extractZip(context, zip, AppConstants.ZIP_PASSWORD);
        BookDao samples = BookDatabase.getInstance(context).getBookDao();
        BookActivity activity = open(offMain(() -> new LocalBook(samples.getSampleBook(OWNED)))).get();
        // The test depends on the bundled sample's id being OWNED.
        assertEquals(AppConstants.BOOK_IDS[1], OWNED);
        Button buy = activity.findViewById(R.id.btnBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // the store account has it already (Play answers "already owned"), as the server's account does
        StandInStore.own(OWNED, "seed-token-1", activity.getPackageName());
        try {
            buy.performClick();
            // The buy button is hidden once the purchase has been accepted.
            await(() -> buy.getVisibility() == View.GONE);
        } finally {
            StandInStore.reset();
        }
        assertEquals(activity.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        BookDao dao = BookDatabase.getInstance(activity).getBookDao();
        Book2 full = offMain(() -> dao.getBookByProductId(OWNED));
        // The full book's row has isLocal 0 and a serialized array of 5 chapters, so it is the
        // downloaded book and not the sample.
        assertEquals(Integer.valueOf(0), full.isLocal);
        assertEquals(5, ((String[]) AppUtils.deserialize(full.chapters)).length);
    }
}
