package com.fenteria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsEvents;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.BackendJobTest;
import com.fenteria.backend.domain.Book;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.store.BookListCallback;
import com.fenteria.store.StoreBookController;
import com.fenteria.store.StoreListener;
import com.fenteria.util.AppUtils;
import com.fenteria.util.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import events.BookDownloadedEvent;
import events.LoginRequestEvent;
import events.MessageEvent;

/** Books downloaded from the stand-in server: book details, zip, extraction, cover, Room row and event. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTaskTest extends BackendJobTest {
    /**
     * These lists are filled by callbacks and subscribers that may run off the test thread while
     * await polls them, hence copy-on-write lists.
     */
    private final List<String> downloaded = new CopyOnWriteArrayList<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private final List<DownloadStatus> finished = new CopyOnWriteArrayList<>();
    private Context context;
    private BookDao dao;

    @Before
    public void emptyLibrary() throws Exception {
        // The database singleton is closed and nulled by reflection, so getInstance below builds a
        // new instance rather than reusing one from an earlier test.
        Field instance = BookDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((BookDatabase) instance.get(null)).close();
        instance.set(null, null);
        // A set-up activity serves as the context for downloads, the database and the external
        // files dir.
        context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dao = BookDatabase.getInstance(context).getBookDao();
    }

    @Subscribe
    public void onDownloaded(BookDownloadedEvent e) {
        downloaded.add(e.getBookId());
    }

    @Subscribe
    public void onMessage(MessageEvent e) {
        // Only error messages are kept; a refused download shows up here, not in downloaded.
        if (e.isError()) errors.add(e.getMessage());
    }

    @Test
    public void ownedBookDownloadsThroughTheStore() throws Exception {
        signIn("reader@example.com", "Reader2024");
        StoreBookController controller = new StoreBookController(context, new StoreListener() {
            @Override public void onSuccess(DownloadStatus status) { finished.add(status); }
            @Override public void onFailure(DownloadStatus status) { finished.add(status); }
        });
        // The flag after the book is false here and true in the sample test, whose row is looked
        // up with getSampleBook instead.
        controller.download(storeBook("endgame essentials"), false, AnalyticsEvents.BookDownloadEvents.DownloadSource.STORE);
        // The event is posted once the book has been stored, so the row and files can be checked
        // right after.
        await(() -> !downloaded.isEmpty());

        assertEquals("endgame essentials", downloaded.get(0));
        assertEquals(DownloadStatus.DownloadCode.SUCCESS, finished.get(0).code);
        Book2 row = offMain(() -> dao.getBookByProductId("endgame essentials"));
        // A full download gets isLocal 0; the sample download below gets 1.
        assertEquals(Integer.valueOf(0), row.isLocal);
        assertNotNull(row.cover);
        // the full book: cover, contents and three chapters, each unpacked beside its zip
        String[] chapters = (String[]) AppUtils.deserialize(row.chapters);
        assertArrayEquals(new String[] {"0.html", "1.html", "2.html", "3.html", "4.html"}, chapters);
        // Index 4 is the last entry, the third chapter, so the extraction finished.
        assertTrue(chapterFile(row, 4).exists());
    }

    @Test
    public void sampleDownloadsWithoutAnAccount() throws Exception {
        // No signIn first: the sample is fetched with no account at all, and its chapter list
        // comes out one entry shorter than the full book's.
        BookDownloadTask.startDownload(context, finished::add, storeBook("pawn-structures"), true, null, true);
        await(() -> !downloaded.isEmpty());

        assertEquals("pawn-structures", downloaded.get(0));
        Book2 row = offMain(() -> dao.getSampleBook("pawn-structures"));
        assertEquals(Integer.valueOf(1), row.isLocal);
        assertEquals(4, ((String[]) AppUtils.deserialize(row.chapters)).length);
        assertTrue(chapterFile(row, 3).exists());
    }

    @Test
    public void bookTheAccountDoesNotOwnIsRefused() throws Exception {
        signIn("reader@example.com", "Reader2024");
        BookDownloadTask.startDownload(context, finished::add, storeBook("attacking-play"), false, null, true);
        // A refused book posts no BookDownloadedEvent, so the wait is on the first error message
        // instead.
        await(() -> !errors.isEmpty());

        // no details for it, and its catalogue path serves nothing without them
        assertTrue(errors.get(0), errors.get(0).contains("HTTP response code: 403"));
        // Nothing is left behind: no status reported, no row, and no folder named after the
        // product id.
        assertTrue(finished.isEmpty() && downloaded.isEmpty());
        assertNull(offMain(() -> dao.getBookByProductId("attacking-play")));
        assertFalse(new File(context.getExternalFilesDir(null), "attacking-play").exists());
    }

    @Test
    public void bookWithMissingFilesIsRestored() throws Exception {
        signIn("reader@example.com", "Reader2024");
        StoreBook book = storeBook("endgame essentials");
        BookDownloadTask.startDownload(context, finished::add, book, false, null, true);
        // The first download must have reported before its files can be removed.
        await(() -> finished.size() == 1);
        Book2 row = offMain(() -> dao.getBookByProductId("endgame essentials"));
        // The parent of chapter 0 is the book's whole unpacked folder, so every chapter file goes.
        FileUtils.deleteRecursively(chapterFile(row, 0).getParentFile());

        // MyBooksFragment.openBook's answer to a missing chapter file
        BookDownloadTask.start(context, finished::add, book, Boolean.FALSE, null);
        await(() -> finished.size() == 2);

        assertTrue(chapterFile(row, 2).exists());
        // The restore rewrites the files under the existing row rather than inserting a second
        // row, so the row id is unchanged.
        assertEquals(row.rowId, offMain(() -> dao.getBookByProductId("endgame essentials")).rowId);
    }

    /** The catalogue entry as the store reads it (StorePresenter.toBookVO). */
    private StoreBook storeBook(String id) {
        // Fetching from timestamp 0 asks for the whole catalogue; the callback fills this list and
        // await waits for it.
        List<Book> catalogue = new CopyOnWriteArrayList<>();
        BackendClient.fetchBooksSince(0L, new BookListCallback() {
            @Override public void onLoadStarted() { }
            @Override public void onBooksLoaded(List<Book> books, boolean fromCache, long timestamp) { catalogue.addAll(books); }
        });
        await(() -> !catalogue.isEmpty());
        for (Book b : catalogue) {
            // The match is on the exact id, while the id passed on to StoreBook is lowercased; for
            // the ids used here both are the same.
            if (b.getIapBookId().equals(id)) {
                StoreBook vo = new StoreBook(b.getTitle(), b.getIcon(), b.getBookDetailsURL(), b.getPublisher(),
                        b.getAuthor(), b.getPath(), b.getFreePath(), b.getIapBookId().toLowerCase(),
                        b.getDateUploaded(), b.getRev(), b.getRating(), b.getReviews());
                vo.hasPuzzles = b.isPuzzle();
                return vo;
            }
        }
        throw new AssertionError("not in the catalogue: " + id);
    }

    /** Where the reader opens chapter n of the row (MyBooksFragment.openBook). */
    private File chapterFile(Book2 row, int n) {
        String[] chapters = (String[]) AppUtils.deserialize(row.chapters);
        // The folder is row.description passed through stripFileExtension, under the external
        // files dir; the chapter name comes from the stored, serialized chapter list.
        return new File(new File(context.getExternalFilesDir(null), FileUtils.stripFileExtension(row.description)), chapters[n]);
    }

    private void signIn(String email, String password) {
        EventBus.getDefault().post(new LoginRequestEvent(email, password));
        // Login alone is not enough: a download needs the device registered, so the wait also
        // checks for it.
        await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
    }

    /** Runs the main looper, where the answers arrive, until cond holds (10 s at most). */
    private static void await(BooleanSupplier cond) {
        // Polls every 10 ms, idling the main looper each pass, and throws AssertionError after 10
        // s so a missing answer fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Room refuses queries on the main thread. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // The callable runs on a new thread; get blocks until it ends and rethrows its failure
        // wrapped in ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }
}
