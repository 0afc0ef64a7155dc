package com.fenteria.puzzles;

import com.fenteria.backend.BackendJobTest;
import com.fenteria.ui.ReaderTestBase;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsEvents;

import com.fenteria.R;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.engine.EngineManagerTest;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.BoardView;
import com.fenteria.ui.BookActivity;
import com.fenteria.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import events.LoginRequestEvent;

/**
 * Base of the training-mode job tests: a store book (stubs/backend/data/books) installed as a
 * download leaves it, opened in BookActivity against the stand-in server and the built engine, and
 * the user's actions on it: menu items, dialog buttons, page links and drags on the board.
 */
public abstract class TrainingJobTest {
    private static ExecutorService original;
    protected ActivityController<BookActivity> controller;
    protected BookActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        BackendJobTest.startServer();
    }

    @Before
    public void freshApp() throws Exception {
        ReaderTestBase.freshProcess();
        BackendClient.clearSession();
        BackendClient.accountState = null;
        EngineManagerTest.withBuiltEngine();
        answersOnMainThread(true);
    }

    /**
     * On a device Retrofit delivers the server's answers on the main thread; on the JVM it would
     * use OkHttp's threads. The calls are run from the main looper instead, as long as a test runs.
     */
    private static void answersOnMainThread(boolean on) throws Exception {
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher();
        Field executor = Dispatcher.class.getDeclaredField("executorService");
        executor.setAccessible(true);
        if (on) {
            original = dispatcher.executorService();
            executor.set(dispatcher, new AbstractExecutorService() {
                public void execute(Runnable command) {
                    new Handler(Looper.getMainLooper()).post(command);
                }

                public void shutdown() {}

                public List<Runnable> shutdownNow() {
                    return new ArrayList<>();
                }

                public boolean isShutdown() {
                    return false;
                }

                public boolean isTerminated() {
                    return false;
                }

                public boolean awaitTermination(long timeout, TimeUnit unit) {
                    return true;
                }
            });
        } else {
            executor.set(dispatcher, original);
        }
    }

    @After
    public void closeBook() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        answersOnMainThread(false);
        BackendClient.clearSession();
        BackendClient.accountState = null;
    }


    /** The store book, extracted and recorded as BookDownloadTask leaves it, open at a chapter. */
    protected BookActivity openBook(String productId, boolean puzzles, int chapter) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getExternalFilesDir(null), productId + ".zip");
        File[] pages = new File("stubs/backend/data/books/" + productId).listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File page : pages) {
                out.putNextEntry(new ZipEntry(page.getName()));
                out.write(Files.readAllBytes(page.toPath()));
            }
        }
        String[] chapters = AppUtils.extractZip(context, zip, null);
        Arrays.sort(chapters);
        Book2 row = new Book2();
        row.title = productId;
        row.productId = productId;
        row.chapters = AppUtils.serialize(chapters);
        row.description = zip.getName();
        row.premium = puzzles ? 1 : 0;
        row.lastReadChapter = chapter;
        BookDao dao = BookDatabase.getInstance(context).getBookDao();
        LocalBook book = offMain(() -> {
            dao.insertBook(row);
            return new LocalBook(dao.getBookByProductId(productId));
        });
        Intent intent = new Intent(context, BookActivity.class);
        intent.putExtra(BookActivity.EXTRA_LOCAL_BOOK, book);
        intent.putExtra(BookActivity.EXTRA_OPENED_FROM, AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY.name());
        controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Room refuses the main thread, as on a device. */
    protected static <T> T offMain(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where server answers and engine moves arrive, until cond holds. */
    protected static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void signIn() {
        EventBus.getDefault().post(new LoginRequestEvent("reader@example.com", "Reader2024"));
        await(BackendClient::isLoggedIn);
    }

    protected void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** A link tapped in the page, e.g. a move of the book's game. */
    protected void link(String url) {
        WebView page = activity.findViewById(R.id.bookView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle();
    }

    /** While a training mode runs, the menu offers only its stop item. */
    protected boolean stopItemShown() {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_stop_play).isVisible();
    }

    protected <T extends Fragment> T fragment(String tag) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses a button of the dialog fragment shown under tag. */
    protected void press(String tag, int which) {
        DialogFragment dialog = fragment(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }

    protected void confirm(String tag) {
        press(tag, DialogInterface.BUTTON_POSITIVE);
    }

    /** Drags a piece on the board from one square to another, e.g. "e2e4", as the user does. */
    protected void move(String uci) {
        idle();
        BoardView board = activity.findViewById(R.id.boardView);
        board.layout(0, 0, 664, 664);
        board.draw(new Canvas(Bitmap.createBitmap(664, 664, Bitmap.Config.ARGB_8888)));
        float[] from = point(board, uci.charAt(0), uci.charAt(1)), to = point(board, uci.charAt(2), uci.charAt(3));
        board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        board.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        board.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, to[0], to[1], 0));
        idle();
    }

    /** The finger point of a square's centre; the view reads a third of a square up and left of it. */
    private static float[] point(BoardView board, char file, char rank) {
        int x = file - 'a', y = 7 - (rank - '1');
        if (board.flipped) {
            x = 7 - x;
            y = 7 - y;
        }
        int s = board.squareSize;
        return new float[]{(x + 0.5f) * s + s / 3, (y + 0.5f) * s + s / 3};
    }
}
