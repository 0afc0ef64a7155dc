/*
 * Robolectric tests that open an installed book in BookActivity and drive the reader's local
 * actions: bookmarks, notes, marks, translation, the review prompt and a purchase that is not
 * paid. Each test installs and opens a book through the base class. It answers the page's
 * JavaScript callbacks by name with pageCalls, then checks both the local stores and the
 * JavaScript the activity evaluates back on the page. StoreCache is a shared singleton, so
 * purchases set by one test are cleared after every test. The static helpers await and
 * storedReview are also used by ReaderServerTest.
 */
package com.fenteria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.bookmarks.BookmarkDaoImpl;
import com.fenteria.bookmarks.BookmarkVO;
import com.fenteria.markups.Markup;
import com.fenteria.markups.MarkupDaoImpl;
import com.fenteria.notes.NotesDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.notes.NotesVO;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.ReviewDialogFragment;
import com.fenteria.store.StoreCache;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The reader's own records and actions: bookmarks, notes, marks, translate, buying the full book. */
public class ReaderActionsTest extends ReaderTestBase {

    @After
    public void forgetPurchases() {
        // StoreCache.getInstance() returns the same object for the whole run, so ownership set by
        // reviewPrompt would otherwise carry into later tests.
        StoreCache.getInstance().purchases = null;
    }

    /**
     * Polls cond for up to 10 s. Each round calls idle(20) and then sleeps 20 ms, so both the
     * idled work and real background threads can move on. The condition is checked once more after
     * the loop, and the test fails with "timed out" if it is still false.
     */
    static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /**
     * Opening the bookmark dialog is a round trip: the menu click asks the page for its current
     * child, and the answer (child index 2, action "OPEN_BOOKMARK") is what shows the dialog. The
     * cast yields null if no fragment is found under "dlg_bookmark".
     */
    static BookmarkDialog bookmarkDialog(BookActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        pageCalls(activity, "onGotCurrentChildIndex", 2, "OPEN_BOOKMARK");
        return (BookmarkDialog) activity.getSupportFragmentManager().findFragmentByTag("dlg_bookmark");
    }

    @Test
    public void bookmarkIsAddedOpenedAndDeleted() throws Exception {
        // The book opens at chapter 3, which is the chapter the saved bookmark must record.
        BookActivity activity = open(installBook("book.marks", false, 3, null)).get();
        BookmarkDaoImpl store = new BookmarkDaoImpl(activity);
        // Climbs from the save button to the dialog's root view so that the name field and the
        // button can be found in one tree.
        View dialog = bookmarkDialog(activity).getDialog().findViewById(R.id.btnSaveBookmark).getRootView();
        EditText name = dialog.findViewById(R.id.editBookmarkName);
        // The suggested name is the chapter's title, "Endgames", which is also the title shown
        // after the bookmark is reopened below.
        assertEquals("Endgames", name.getText().toString());
        name.setText("");
        // A click with an empty name must store nothing; the assertion below checks that the count
        // is still 0.
        dialog.findViewById(R.id.btnSaveBookmark).performClick();
        assertEquals("empty name refused", 0, store.getBookmarks("book.marks").size());
        name.setText("Rook endings");
        dialog.findViewById(R.id.btnSaveBookmark).performClick();
        List<BookmarkVO> saved = store.getBookmarks("book.marks");
        assertEquals("Rook endings", saved.get(0).bookmarkName);
        assertEquals(3, saved.get(0).chapterNo);
        // The child index 2 comes from the answer given in bookmarkDialog.
        assertEquals(2, saved.get(0).childIndex);

        // Moves to chapter 2 so that opening the bookmark has to load chapter 3 again rather than
        // only scroll.
        activity.onPrevChapter(null);
        pageLoaded(activity);
        ListView list = bookmarkDialog(activity).getDialog().findViewById(R.id.list);
        // The list's adapter is set later, so the test waits for it before building a row.
        await(() -> list.getAdapter() != null);
        // Builds row 0 directly from the adapter and taps its text. This must reload chapter 3 and
        // then ask the page to scroll to child 2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txtBookmark).performClick();
        pageLoaded(activity);
        assertEquals("Endgames", title(activity));
        assertEquals("scrollToBookmarkChild(2);", page(activity).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, bookView(activity).getVisibility());

        ListView again = bookmarkDialog(activity).getDialog().findViewById(R.id.list);
        await(() -> again.getAdapter() != null);
        // The row's delete button removes the only bookmark, leaving an empty list for this book.
        again.getAdapter().getView(0, null, again).findViewById(R.id.btnDelete).performClick();
        assertEquals(0, store.getBookmarks("book.marks").size());
    }

    /** The note the reader hands to NoteEditor, edited there and handed back. */
    static void editNote(BookActivity activity, String text, int button) {
        // Takes the Intent that BookActivity started and builds a NoteEditor from it. The button
        // is found by layout position: the second child of the note field's parent holds the
        // buttons. In these tests index 0 saves and index 1 deletes. The editor's result is then
        // delivered back to the reader, and the reader gets 1.5 s to store the note and update the
        // page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<NoteEditor> editor = Robolectric.buildActivity(NoteEditor.class, started).setup();
        ((EditText) editor.get().findViewById(R.id.note)).setText(text);
        View buttons = (View) editor.get().findViewById(R.id.note).getParent();
        ((android.view.ViewGroup) ((android.view.ViewGroup) buttons).getChildAt(1)).getChildAt(button).performClick();
        shadowOf(activity).receiveResult(started, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        idle(1500);
    }

    @Test
    public void noteIsAddedEditedAndDeleted() throws Exception {
        BookActivity activity = open(installBook("book.notes", false, 2, null)).get();
        NotesDatabase store = new NotesDatabase(activity);
        // The note action first asks the page for the selected child's index; pageCalls answers
        // with 1.
        activity.onActionItemClicked(new RoboMenuItem(R.id.menu_note));
        assertEquals("javascript:javascriptinterface.onGotSelectedIndex(getSelectedIndex())",
                page(activity).getLastLoadedUrl());
        pageCalls(activity, "onGotSelectedIndex", 1);
        editNote(activity, "Watch the centre", 0);
        // Notes are looked up by book id, chapter number and chapter file ("2.html").
        NotesVO note = store.getByChapter("book.notes", 2, "2.html").get(0);
        assertEquals("Watch the centre", note.getText());
        assertEquals(Integer.valueOf(1), note.childIndex);
        // The page is told to show the note with its id, its child index and its text.
        assertEquals("showNote(\"" + note.noteId + "\",1,\"Watch the centre\");", page(activity).getLastEvaluatedJavascript());

        // Tapping an existing note reopens the editor for it. Saving replaces that note's text
        // instead of adding a second note, which is why get(0) still finds it.
        pageCalls(activity, "onNoteClicked", note.noteId);
        editNote(activity, "Watch the centre & the king", 0);
        assertEquals("Watch the centre & the king", store.getByChapter("book.notes", 2, "2.html").get(0).getText());
        // the page gets the note as HTML
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("Watch the centre \\u0026amp; the king"));

        pageCalls(activity, "onNoteClicked", note.noteId);
        editNote(activity, "", 1);
        List<NotesVO> left = store.getByChapter("book.notes", 2, "2.html");
        // A deleted note may either be gone from the list or kept with its deleted flag set; both
        // outcomes pass.
        assertTrue(left == null || left.stream().allMatch(NotesVO::getDeleted));
        assertEquals("removeNote(\"" + note.noteId + "\");", page(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void selectionIsMarkedUnmarkedAndAllMarksGo() throws Exception {
        BookActivity activity = open(installBook("book.mu", false, 2, null)).get();
        MarkupDaoImpl store = new MarkupDaoImpl(activity);
        activity.onActionItemClicked(new RoboMenuItem(R.id.menu_mark));
        // Each mark is answered by the page with a JSON range (child and text) plus the selected
        // text. Two marks are stored for chapter 2.
        pageCalls(activity, "onMark", "{\"child\":0,\"text\":\"Start\"}", "Start");
        activity.onActionItemClicked(new RoboMenuItem(R.id.menu_mark));
        pageCalls(activity, "onMark", "{\"child\":3,\"text\":\"End.\"}", "End.");
        List<Markup> marks = store.getMarkups("book.mu", 2);
        assertEquals(2, marks.size());
        // The id of the first stored mark is the one unmarked below.
        String first = marks.get(0).getMarkupId();
        // Only the most recent mark, the second one, is checked on the page, together with the
        // expected prefix of its id.
        assertTrue(page(activity).getLastEvaluatedJavascript().startsWith("applyMarkup({\"child\":3,\"text\":\"End.\"},\"xx"));

        activity.onActionItemClicked(new RoboMenuItem(R.id.menu_unmark));
        // Unmark asks the page which mark lies under the selection. Answering with the first id
        // removes that row later, leaving one mark.
        pageCalls(activity, "onGotMarkupId", first);
        await(() -> store.getMarkups("book.mu", 2).size() == 1);
        assertEquals("removeMarkup(\"" + first + "\");", page(activity).getLastEvaluatedJavascript());

        // Removing all marks shows a confirmation dialog, and only its positive button goes ahead.
        activity.onActionItemClicked(new RoboMenuItem(R.id.menu_unmark_all));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // After removing all, the rows stay in the table but every one is flagged deleted.
        await(() -> store.getMarkups("book.mu", 2).stream().allMatch(Markup::getDeleted));
        assertEquals("removeAllMarkups();", page(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void selectionGoesToTheTranslator() throws Exception {
        BookActivity activity = open(installBook("book.tr", false, 2, null)).get();
        activity.onActionItemClicked(new RoboMenuItem(R.id.menu_google_translate));
        assertEquals("javascript:javascriptinterface.translate(window.getSelection().toString())",
                page(activity).getLastLoadedUrl());
        // 50 repeats of a 20-character phrase give 1000 characters, so the 800-character cut below
        // really trims the text.
        String longText = "Der Springer zieht. ".repeat(50);
        pageCalls(activity, "translate", longText);
        Intent translate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PROCESS_TEXT, translate.getAction());
        // The Intent is addressed explicitly to the translator app's package, not left for the
        // system to resolve.
        assertEquals("com.google.android.apps.translate", translate.getComponent().getPackageName());
        assertEquals(longText.substring(0, 800), translate.getStringExtra(Intent.EXTRA_PROCESS_TEXT));
    }

    /** A full book opened more often than the remote book_read_count (5), at chapter 3, then turned back to the middle chapter. */
    ReviewDialogFragment reviewPrompt(String productId) throws Exception {
        // owned on this device, as the store's purchase query records it
        StoreCache.getInstance().purchases = new HashMap<>(Map.of(productId, ""));
        LocalBook book = installBook(productId, false, 3, null);
        // A use count of 6 is above the threshold of 5 named in the comment above.
        book.setUseCount(6);
        BookActivity activity = open(book).get();
        // Lets the first load finish before the chapter is turned back, which is the step that
        // shows the prompt.
        idle(500);
        activity.onPrevChapter(null);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("reviewfrag") != null);
        return (ReviewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reviewfrag");
    }

    static BookReview storedReview(Context context, String productId) throws Exception {
        // The review DAO is queried through offMain, that is, off the main thread.
        return offMain(() -> BookDatabase.getInstance(context).getReviewDao().findByBookId(productId));
    }

    @Test
    public void reviewPromptCanBeIgnored() throws Exception {
        ReviewDialogFragment prompt = reviewPrompt("book.ignore");
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        Context context = RuntimeEnvironment.getApplication();
        // BooleanSupplier cannot throw checked exceptions, so the lookup is wrapped and rethrown
        // as unchecked.
        await(() -> {
            try {
                BookReview review = storedReview(context, "book.ignore");
                return review != null && review.ignore == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void reviewPromptTakesARating() throws Exception {
        ReviewDialogFragment prompt = reviewPrompt("book.rate");
        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.etReview)).setText("Clear and deep");
        // The positive button stores the rating and the text; the wait below checks both fields.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Context context = RuntimeEnvironment.getApplication();
        await(() -> {
            try {
                BookReview review = storedReview(context, "book.rate");
                return review != null && Integer.valueOf(4).equals(review.rating)
                        && "Clear and deep".equals(review.reviewText);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void unpaidPurchaseLeavesTheSample() throws Exception {
        // The catalogue entry is put in StoreCache so that the buy button can find the product. It
        // is removed in the finally block so other tests never see it.
        StoreBook store = new StoreBook("Test Book", null);
        store.productId = "book.buy";
        StoreCache.getInstance().books.put("book.buy", store);
        try {
            // The true argument installs the book as a sample, so the buy button is shown.
            BookActivity activity = open(installBook("book.buy", true, 2, null)).get();
            Button buy = activity.findViewById(R.id.btnBuy);
            buy.performClick();
            idle(1000);
            // the billing stand-in answers unpaid: the book stays a sample
            assertEquals(View.VISIBLE, buy.getVisibility());
            BookDao dao = BookDatabase.getInstance(activity).getBookDao();
            // The sample row is still marked local (isLocal 1) after the purchase attempt.
            assertEquals(Integer.valueOf(1), offMain(() -> dao.getSampleBook("book.buy")).isLocal);
        } finally {
            StoreCache.getInstance().books.remove("book.buy");
        }
    }
}
