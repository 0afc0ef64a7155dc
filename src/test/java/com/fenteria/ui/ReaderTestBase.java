/*
 * Builds the shared setup for reader tests: before each test it clears the process-wide singletons
 * and signs out BackendClient, then installBook zips a four-page book, extracts it with
 * AppUtils.extractZip and stores its row through Room off the main thread. open starts
 * BookActivity with that row, the way the library does. Robolectric's WebView renders nothing, so
 * the helpers play the page's part by hand: pageLoaded fires onPageFinished, tapLink calls
 * shouldOverrideUrlLoading, and pageCalls invokes the script bridge reflectively, and each then
 * runs the main looper. Tests call installBook, then open, then these helpers, and leave destroys
 * whatever open stored in controller.
 */
package com.fenteria.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import app.analytics.AnalyticsEvents;

import com.fenteria.backend.BackendJobTest;
import com.fenteria.R;
import com.fenteria.backend.BackendClient;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


/**
 * What the reader tests share: a book extracted as downloads are, BookActivity started as
 * LibraryActivity starts it, and the WebView's side of a page (load end, link taps, script calls).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
    /**
     * Page i is zipped as entry "i.html", and every page links styles.css, which installBook also
     * writes. The links cover the cases the reader must route: a contents link with a chapter
     * number, one with an encoded "#" (%23) and a trailing slash, an in-page "#end" anchor, and
     * SetMove calls whose anchor names repeat their three arguments, next to the hidden MOVETEXT0
     * move text with a variation.
     */
    static final String[] PAGES = {
            "<html><head><title>Cover</title><link rel=\"stylesheet\" href=\"styles.css\"/></head><body><h1>Cover</h1></body></html>",
            "<html><head><title>Contents</title><link rel=\"stylesheet\" href=\"styles.css\"/></head><body>"
                    + "<p><a href=\"file://contents_href:2\">Chapter 2</a></p>"
                    + "<p><a href=\"file://contents_href:3%23end/\">Chapter 3, end</a></p></body></html>",
            "<html><head><title>Open Games</title><link rel=\"stylesheet\" href=\"styles.css\"/></head><body>"
                    + "<p id=\"top\">Start <a href=\"#end\">to the end</a></p>"
                    + "<p><a name=\"g0m1v0\" href=\"file://SetMove(0,1,0)\">1.e4</a> "
                    + "<a name=\"g0m2v0\" href=\"file://SetMove(0,2,0)\">1...e5</a> "
                    + "<a name=\"g0m2v1\" href=\"file://SetMove(0,2,1)\">1...c5</a> "
                    + "<a name=\"g0m3v0\" href=\"file://SetMove(0,3,0)\">2.Nf3</a></p>"
                    + "<input type=\"hidden\" id=\"MOVETEXT0\" value=\"root 1.e4 e5 (1...c5 2.Nf3) 2.Nf3 Nc6\"/>"
                    + "<p id=\"end\">End.</p></body></html>",
            "<html><head><title>Endgames</title><link rel=\"stylesheet\" href=\"styles.css\"/></head><body>"
                    + "<p>Chapter three.</p><p id=\"end\">End.</p></body></html>"};

    @BeforeClass
    public static void startServer() throws IOException {
        // Runs once per test class, before any @Before, so backend calls the activity makes during
        // the tests reach a running server.
        BackendJobTest.startServer();
    }

    /**
     * Set only by open and torn down by leave; it stays null in a test that never opens the
     * reader.
     */
    ActivityController<BookActivity> controller;

    @Before
    public void freshInstall() throws Exception {
        // Must come before the BackendClient resets so the startup provider runs against emptied
        // singletons.
        freshProcess();
        // BackendClient state is static and outlives the previous test, so each test explicitly
        // starts signed out with no account state.
        BackendClient.clearSession();
        BackendClient.accountState = null;
    }

    /** Singletons outlive a test: the database, WorkManager and its start-up record, as a new process has none. */
    public static void freshProcess() throws Exception {
        clearStatic(BookDatabase.class, "INSTANCE");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(AppInitializer.class, "sInstance");
        // AppInitializer's record was cleared just above, so registering the startup provider
        // again makes the initializers run as they do when a new process starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.fenteria.androidx-startup");
    }

    public static void clearStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField looks only at fields declared on this exact class and throws
        // NoSuchFieldException if the name is absent, which fails setup at once.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works only for a static field. For an instance field, set would throw
        // NullPointerException.
        field.set(null, null);
    }

    @After
    public void leave() {
        // Ends the activity's lifecycle in order so it cannot outlive the test; skipped when the
        // test never opened the reader.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * A book as BookDownloadTask leaves it: the zip extracted with AppUtils.extractZip (chapters
     * encrypted for this device) and its row in `b`; returned as the library reads it back.
     */
    static LocalBook installBook(String productId, boolean sample, int chapter, Integer childIndex) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Named after the product id, so installing the same id twice overwrites the earlier zip.
        File zip = new File(context.getExternalFilesDir(null), productId + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < PAGES.length; i++) {
                out.putNextEntry(new ZipEntry(i + ".html"));
                out.write(PAGES[i].getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry("styles.css"));
            out.write("p { margin: 0 }".getBytes(StandardCharsets.UTF_8));
        }
        // The chapter names returned here are stored in the row as AppUtils.serialize gives them.
        String[] chapters = AppUtils.extractZip(context, zip, null);
        Book2 row = new Book2();
        row.title = "Test Book";
        row.productId = productId;
        row.chapters = AppUtils.serialize(chapters);
        // Holds the zip's file name, e.g. "p1.zip" for product id "p1".
        row.description = zip.getName();
        // A sample is stored as isLocal 1, and the read-back query below depends on it:
        // getSampleBook for samples, getBookByProductId otherwise.
        row.isLocal = sample ? 1 : 0;
        row.lastReadChapter = chapter;
        // Stored exactly as given, including null, so a test chooses where the saved reading
        // position stands.
        row.childIndex = childIndex;
        BookDao dao = BookDatabase.getInstance(context).getBookDao();
        // The insert and the read-back happen in one task on a worker thread. The returned
        // LocalBook is what open passes to the activity.
        return offMain(() -> {
            dao.insertBook(row);
            return new LocalBook(sample ? dao.getSampleBook(productId) : dao.getBookByProductId(productId));
        });
    }

    /** Room refuses the main thread, as on a device. */
    static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // get blocks until the worker finishes. An exception from the work is rethrown wrapped in
        // ExecutionException, which fails the calling test.
        return task.get();
    }

    ActivityController<BookActivity> open(LocalBook book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class);
        intent.putExtra(BookActivity.EXTRA_LOCAL_BOOK, book);
        intent.putExtra(BookActivity.EXTRA_OPENED_FROM, AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY.name());
        // setup() takes the activity through create, start and resume before pageLoaded reports
        // the load that the shadow WebView never finishes on its own.
        controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        pageLoaded(controller.get());
        return controller;
    }

    static WebView bookView(Activity activity) {
        return activity.findViewById(R.id.bookView);
    }

    static ShadowWebView page(Activity activity) {
        return shadowOf(bookView(activity));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The WebView's end of a page load (Robolectric's WebView loads nothing), then the posted work. */
    static void pageLoaded(Activity activity) {
        page(activity).getWebViewClient().onPageFinished(bookView(activity),
                "file:///" + page(activity).getLastLoadDataWithBaseURL().baseUrl);
        // Advances the main looper by one second, so work the client posts or delays up to that
        // long runs before the test asserts.
        idle(1000);
    }

    /** A tap on a link of the page, as the WebView hands it to the client. */
    static boolean tapLink(Activity activity, String href) {
        // Returns the client's answer, where true means the client handled the link itself.
        return page(activity).getWebViewClient().shouldOverrideUrlLoading(bookView(activity), href);
    }

    /** A call the page's script makes on the reader's "javascriptinterface". */
    static void pageCalls(Activity activity, String method, Object... args) throws Exception {
        Object bridge = page(activity).getJavascriptInterface("javascriptinterface");
        // Every public method with this name that carries @JavascriptInterface gets invoked. A
        // name with no match calls nothing and raises no error, and an overload whose parameters
        // don't fit the args makes invoke throw IllegalArgumentException.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.invoke(bridge, args);
            }
        }
        // Lets work posted from the bridge call reach the main thread before the test checks the
        // page.
        idle(100);
    }

    static String loadedHtml(Activity activity) {
        // The HTML string the activity last handed to the WebView, or what a reload replaced it
        // with.
        return page(activity).getLastLoadDataWithBaseURL().data;
    }

    static String title(Activity activity) {
        return activity.getTitle().toString();
    }
}
