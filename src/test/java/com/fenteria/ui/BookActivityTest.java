/*
 * Drives BookActivity through ReaderTestBase's helpers and its shared controller. The tests check
 * the HTML, base URLs, loaded URLs and JavaScript handed to the book's WebView shadow, along with
 * the board and engine panels, the menu actions and the settings round trips. In the installed
 * book, chapter 2 is titled "Open Games" and chapter 3 "Endgames", so titles show which chapter
 * loaded. awaitEngineLine, settingsResult and seekDialogBar are static and package-visible, so
 * other tests in the package can reuse them.
 */
package com.fenteria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.engine.EngineManagerTest;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.store.StoreCache;
import com.fenteria.streakstats.ReadingProgressEntity;
import com.fenteria.ui.home.RecentBookStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The reading screen, started as LibraryActivity starts it, on a book extracted as downloads are. */
public class BookActivityTest extends ReaderTestBase {

    @Test
    public void opensAtItsSavedChapterAndPosition() throws Exception {
        // The book is installed at chapter 2 and child 3. The asserts expect 2.html as the base
        // URL and scrollToChild(3).
        BookActivity activity = open(installBook("book.open", false, 2, 3)).get();
        String html = loadedHtml(activity);
        assertTrue(html, html.contains("<body class=\"theme-light\""));
        assertTrue(html.contains("href=\"file:///android_asset/light.css\""));
        assertTrue(html.contains("src=\"file:///android_asset/book.js\""));
        assertTrue(page(activity).getLastLoadDataWithBaseURL().baseUrl.endsWith("book.open/2.html"));
        assertEquals("Open Games", title(activity));
        assertEquals("scrollToChild(3);", page(activity).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, bookView(activity).getVisibility());
    }

    @Test
    public void swipeAndButtonsChangeTheChapter() throws Exception {
        BookActivity activity = open(installBook("book.swipe", false, 2, null)).get();
        long t = SystemClock.uptimeMillis();
        // The x values fall by 450 px at a fixed height, a swipe to the left, which opens the next
        // chapter.
        float[] xs = {600, 450, 300, 150};
        for (int i = 0; i < xs.length; i++) {
            // The first event is a down, the last an up, and the ones between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bookView(activity).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0));
        }
        // The title is read only after the new chapter's page has been reported as loaded.
        pageLoaded(activity);
        assertEquals("Endgames", title(activity));

        // with swipe off, the chapter bar's buttons do it
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("key_disable_swipe", true).commit();
        // The swipe setting is read again only on resume, so the activity is paused and resumed
        // after the preference is changed.
        controller.pause().resume();
        ViewGroup bar = activity.findViewById(R.id.chapter_navigation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's first child moves back one chapter, from Endgames to Open Games.
        bar.getChildAt(0).performClick();
        pageLoaded(activity);
        assertEquals("Open Games", title(activity));
    }

    @Test
    public void contentsPopupLinkOpensTheChapterAtItsAnchor() throws Exception {
        BookActivity activity = open(installBook("book.toc", false, 2, null)).get();
        shadowOf(activity).clickMenuItem(R.id.menu_toc);
        PopupWindow toc = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(toc.isShowing());
        WebView tocView = toc.getContentView().findViewById(R.id.tocView);
        // %23 is an encoded '#', so the link names chapter 3 at the anchor "end".
        assertTrue(shadowOf(tocView).getLastLoadDataWithBaseURL().data.contains("contents_href:3%23end"));
        // Returning true means the activity handled the link itself. It closes the popup and loads
        // chapter 3.
        assertTrue(shadowOf(tocView).getWebViewClient().shouldOverrideUrlLoading(tocView, "file:///contents_href:3%23end/"));
        assertFalse(toc.isShowing());
        pageLoaded(activity);
        assertEquals("Endgames", title(activity));
        assertEquals("javascript: scrollToElement('end')", page(activity).getLastLoadedUrl());
    }

    @Test
    public void inPageLinkLeavesAWayBack() throws Exception {
        BookActivity activity = open(installBook("book.back", false, 2, null)).get();
        String chapter = "file:///" + page(activity).getLastLoadDataWithBaseURL().baseUrl;
        // false lets the WebView follow the same-page anchor itself. The finished load with a
        // fragment then shows the way back.
        assertFalse(tapLink(activity, chapter + "#end"));
        page(activity).getWebViewClient().onPageFinished(bookView(activity), chapter + "#end");
        View back = activity.findViewById(R.id.btnGotoPreviousPage);
        assertEquals(View.VISIBLE, back.getVisibility());
        bookView(activity).scrollTo(0, 50);
        back.performClick();
        // The back button restores the scroll position held before the jump, 0 here, and hides
        // itself.
        assertEquals(0, bookView(activity).getScrollY());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void chapterReloadsWithinTheScrollDelayEachRestoreTheirOwnPlace() throws Exception {
        BookActivity activity = open(installBook("book.reload", false, 2, null)).get();
        String chapter = "file:///" + page(activity).getLastLoadDataWithBaseURL().baseUrl;
        // each load of the same chapter leaves a way back that the next load's delayed scroll reads
        for (int i = 0; i < 3; i++) page(activity).getWebViewClient().onPageFinished(bookView(activity), chapter);
        // 600 ms covers the delayed scroll after the three back-to-back loads, so every scheduled
        // scroll has run before the check.
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnGotoPreviousPage).getVisibility());
    }

    @Test
    public void findInPageOpensItsBarAndRefusesEmptyText() throws Exception {
        BookActivity activity = open(installBook("book.find", false, 2, null)).get();
        shadowOf(activity).clickMenuItem(R.id.menu_find);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with nothing typed must not open the find bar.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNull("empty text refused", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        shadowOf(activity).clickMenuItem(R.id.menu_find);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("End");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        bar.getContentView().findViewById(R.id.btnNext).performClick();
        bar.getContentView().findViewById(R.id.btnPrev).performClick();
        bar.getContentView().findViewById(R.id.btnClear).performClick();
        // Clear closes the find bar, which Next and Prev left open.
        assertFalse(bar.isShowing());
    }

    @Test
    public void menuShowsAndHidesTheBoard() throws Exception {
        BookActivity activity = open(installBook("book.board", false, 2, null)).get();
        View board = activity.findViewById(R.id.boardView);
        assertTrue(board.isShown());
        shadowOf(activity).clickMenuItem(R.id.menu_board);
        assertFalse(board.isShown());
        shadowOf(activity).clickMenuItem(R.id.menu_board);
        assertTrue(board.isShown());
    }

    @Test
    public void boardFollowsMoveLinksStepsShowsVariationsAndFlips() throws Exception {
        BookActivity activity = open(installBook("book.moves", false, 2, null)).get();
        TextView move = activity.findViewById(R.id.tvCurrentMove);
        // SetMove(0,2,0) stands for game 0, move 2, variation 0. The highlight targets the element
        // named "g0m2v0", and the link is handled by the activity.
        assertTrue(tapLink(activity, "file:///SetMove(0,2,0)"));
        assertEquals("1... e5", move.getText().toString());
        String highlight = page(activity).getLastLoadedUrl();
        assertTrue(highlight, highlight.contains("getElementsByName('g0m2v0')[0].style.backgroundColor = '#ffb0b0'"));

        activity.findViewById(R.id.btnPrev).performClick();
        assertEquals("1. e4", move.getText().toString());
        // 1. e4 has two answers in the book, so stepping forward shows both as variations.
        activity.findViewById(R.id.btnNext).performClick(); // two answers to 1.e4: the variations show
        ViewGroup variations = activity.findViewById(R.id.variations);
        assertEquals(View.VISIBLE, variations.getVisibility());
        // The line texts sit two levels inside the variations container. Child 1 is the second
        // line.
        ViewGroup lines = (ViewGroup) ((ViewGroup) variations.getChildAt(0)).getChildAt(0);
        assertEquals("1... c5", ((TextView) lines.getChildAt(1)).getText().toString());
        activity.playVariationMove(1);
        assertEquals("1... c5", move.getText().toString());

        BoardView board = activity.findViewById(R.id.boardView);
        activity.findViewById(R.id.btnTurn).performClick();
        assertTrue(board.flipped);
    }

    @Test
    public void engineShowsItsLinesAndStops() throws Exception {
        EngineManagerTest.withBuiltEngine();
        BookActivity activity = open(installBook("book.engine", false, 2, null)).get();
        tapLink(activity, "file:///SetMove(0,1,0)");
        shadowOf(activity).clickMenuItem(R.id.menu_engine);
        View panel = activity.findViewById(R.id.engineLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView line = awaitEngineLine(activity);
        // The engine's first line is expected to begin with its move number in the "1. (" form.
        assertTrue(line.getText().toString(), line.getText().toString().startsWith("1. ("));
        shadowOf(activity).clickMenuItem(R.id.menu_stop_engine);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void threatViewShowsTheOtherSidesLinesAndStops() throws Exception {
        EngineManagerTest.withBuiltEngine();
        BookActivity activity = open(installBook("book.threat", false, 2, null)).get();
        tapLink(activity, "file:///SetMove(0,1,0)");
        activity.showThreat(null);
        View panel = activity.findViewById(R.id.engineLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView line = awaitEngineLine(activity);
        // after 1. e4 it is Black's turn: the threat is White's next move
        assertTrue(line.getText().toString(), line.getText().toString().contains("2."));
        shadowOf(activity).clickMenuItem(R.id.menu_stop_threat_mode);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The engine panel's first line, once the engine has written it (30 s at most). */
    static TextView awaitEngineLine(BookActivity activity) throws InterruptedException {
        TextView line = activity.findViewById(R.id.tvMainLine1);
        long end = System.currentTimeMillis() + 30_000;
        // This polls until the engine writes text or 30 s pass. It returns the view either way, so
        // the caller's assertion shows whatever text it has.
        while (line.getText().length() == 0 && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(50);
        }
        return line;
    }

    /** What SettingsActivity hands back after a tap on the preference with this key. */
    static Intent settingsResult(String key, Object newValue) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference pref = settings.findPreference(key);
        // A null value is treated as a preference that opens its own dialog, so only its click is
        // run. Otherwise any click listener runs before the change listener gets the value.
        if (newValue == null) {
            pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        } else {
            if (pref.getOnPreferenceClickListener() != null) pref.getOnPreferenceClickListener().onPreferenceClick(pref);
            pref.getOnPreferenceChangeListener().onPreferenceChange(pref, newValue);
        }
        return shadowOf(settings).getResultIntent();
    }

    void returnFromSettings(BookActivity activity, Intent result) {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // The settings intent the menu started is answered with the given result, as if the user
        // came back from settings.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        idle(100);
    }

    static SeekBar seekDialogBar() {
        return (SeekBar) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    @Test
    public void settingsApplyOnReturn() throws Exception {
        BookActivity activity = open(installBook("book.settings", false, 2, null)).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        returnFromSettings(activity, settingsResult("key_theme", "dark"));
        assertTrue(loadedHtml(activity).contains("<body class=\"theme-dark\""));
        // Each theme or font change reloads the chapter, so the load is completed before the next
        // setting.
        pageLoaded(activity);

        prefs.edit().putString("key_font", "1").commit();
        returnFromSettings(activity, settingsResult("key_font", null));
        assertTrue(loadedHtml(activity).contains("<body class=\"system-fonts theme-dark\""));
        pageLoaded(activity);

        returnFromSettings(activity, settingsResult("key_fs", null));
        // Seek bar progress 8 is expected to set the WebView's default font size to 20.
        seekDialogBar().setProgress(8);
        assertEquals(20, bookView(activity).getSettings().getDefaultFontSize());

        returnFromSettings(activity, settingsResult("key_book_margin", null));
        seekDialogBar().setProgress(40);
        // The margin progress is applied unchanged as the left margin in pixels.
        assertEquals(40, ((ViewGroup.MarginLayoutParams) bookView(activity).getLayoutParams()).leftMargin);

        returnFromSettings(activity, settingsResult("key_bb_size_px", null));
        seekDialogBar().setProgress(30);
        // The board size goes to the page as a setBoardSize call.
        assertEquals("setBoardSize(30,false);", page(activity).getLastEvaluatedJavascript());

        returnFromSettings(activity, settingsResult("key_board_sound", false));
        returnFromSettings(activity, settingsResult("key_board_sound", true));

        prefs.edit().putBoolean("key_doubletap_book", true).commit();
        returnFromSettings(activity, settingsResult("key_doubletap_book", null));
        long t = SystemClock.uptimeMillis();
        bookView(activity).scrollTo(0, 300);
        // Two taps at the same point, 100 ms apart, make a double tap.
        for (int i = 0; i < 2; i++) {
            bookView(activity).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 10, 1, 0));
            bookView(activity).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 10, MotionEvent.ACTION_UP, 10, 1, 0));
        }
        idle(500);
        // Robolectric's WebView has no size, so the tap counts as the lower half: to the bottom
        WebView view = bookView(activity);
        // The bottom scroll position is the content height times the scale, rounded down, less the
        // view's measured height.
        assertEquals((int) Math.floor(view.getContentHeight() * view.getScale()) - view.getMeasuredHeight(), view.getScrollY());

        prefs.edit().putBoolean("key_fullscreen_mode", true).commit();
        returnFromSettings(activity, settingsResult("key_fullscreen_mode", null));
        // Turning on full screen finishes the activity and starts a new BookActivity.
        assertTrue(activity.isFinishing());
        assertEquals(BookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportsThePosition() throws Exception {
        BookActivity activity = open(installBook("book.export", false, 2, null)).get();
        tapLink(activity, "file:///SetMove(0,1,0)");
        shadowOf(activity).clickMenuItem(R.id.menu_export_position);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared FEN is the position after 1. e4, with Black to move.
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void positionSearchOpensFromTheMenu() throws Exception {
        BookActivity activity = open(installBook("book.search", false, 2, null)).get();
        shadowOf(activity).clickMenuItem(R.id.menu_position_search);
        idle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PositionSearchFragment);
    }

    @Test
    public void stoppingSavesThePlaceAndTheNextOpenReturnsThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocalBook book = installBook("book.save", false, 2, null);
        BookActivity activity = open(book).get();
        activity.onNextChapter(null);
        pageLoaded(activity);
        // Stopping asks the page for its current element. The call below answers it, as the page
        // would.
        controller.pause().stop();
        // the page answers the reader's SAVE_PROGRESS with the element at the top of the view
        pageCalls(activity, "onGotCurrentChildIndex", 1, "SAVE_PROGRESS");
        BookDao dao = BookDatabase.getInstance(context).getBookDao();
        long end = System.currentTimeMillis() + 10_000;
        Book2 row;
        // The place is saved on another thread, so the row is polled for up to 10 s until
        // childIndex is set.
        while ((row = offMain(() -> dao.getBookByProductId("book.save"))).childIndex == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // onNextChapter moved from chapter 2 to chapter 3, and the page reported element 1.
        assertEquals(Integer.valueOf(3), row.lastReadChapter);
        assertEquals(Integer.valueOf(1), row.childIndex);
        assertEquals(book.getRowId(), offMain(() -> RecentBookStore.getLastBook(context)).getRowId());
        List<ReadingProgressEntity> periods = offMain(() -> BookDatabase.getInstance(context).getStreakStatsDao().getRecent(5));
        assertEquals("book.save", periods.get(0).bookId);
        // The first activity is destroyed and the field cleared so that open builds a new one for
        // the second visit.
        controller.destroy();
        controller = null;

        // The book is rebuilt from its saved row, so the reopened screen can start only from the
        // stored chapter and element.
        BookActivity again = open(offMain(() -> new LocalBook(dao.getBookByProductId("book.save")))).get();
        assertEquals("Endgames", title(again));
        assertEquals("scrollToChild(1);", page(again).getLastEvaluatedJavascript());
    }

    @Test
    public void sampleShowsItsBuyButtonWithThePrice() throws Exception {
        StoreBook store = new StoreBook("Test Book", null);
        store.productId = "book.sample";
        // The store entry's description is what the buy button shows as the price.
        store.description = "$4.99";
        StoreCache.getInstance().books.put("book.sample", store);
        try {
            BookActivity activity = open(installBook("book.sample", true, 2, null)).get();
            Button buy = activity.findViewById(R.id.btnBuy);
            assertEquals(View.VISIBLE, buy.getVisibility());
            assertEquals("Buy $4.99", buy.getText().toString());
            // with the chapter buttons on, it stands above their bar
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("key_disable_swipe", true).commit();
            controller.pause().resume();
            View bar = activity.findViewById(R.id.chapter_navigation);
            View root = activity.getWindow().getDecorView();
            // An exact 1080 x 1920 measure and layout give real positions, so the button and the
            // bar can be compared.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            assertTrue(bar.getTop() > 0 && buy.getBottom() <= bar.getTop());
        } finally {
            // The cache entry is removed even if an assertion fails, so other tests do not see it.
            StoreCache.getInstance().books.remove("book.sample");
        }
    }
}
