/*
 * Checks BookDatabase as a fresh install opens it. The Room DAOs for books and reviews and the
 * SQLite-based MarkupDaoImpl all work in one database file. Before each test the private static
 * INSTANCE is reset by reflection, so getInstance builds the database anew. Every Room call goes
 * through offMain on a worker thread. The tests cover the tables present, the positional argument
 * order of updateUserProgress and the updating of stored reviews.
 */
package com.fenteria.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.fenteria.markups.Markup;
import com.fenteria.markups.MarkupDaoImpl;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.BookReviewDao;
import com.fenteria.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {

    private Context context;

    @Before
    public void freshInstall() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the singleton outlives a test; each test starts with no database file
        Field instance = BookDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // A static field takes null as the target object; storing null makes the next getInstance
        // create the database again.
        instance.set(null, null);
    }

    /** Room refuses queries on the main thread, as the app's callers know. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        // FutureTask.get blocks the test thread until the worker finishes and rethrows any failure
        // wrapped in ExecutionException, so a failing query still fails the test.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    @Test
    public void freshInstallOpensWithEveryTableItsReadersUse() throws Exception {
        BookDatabase db = BookDatabase.getInstance(context);

        // Room side: the bundled sample rows, read through BookDao
        List<Book2> books = offMain(() -> db.getBookDao().getAllBooks());
        // A fresh database holds one sample row for each entry of AppConstants.BOOK_IDS.
        assertEquals(AppConstants.BOOK_IDS.length, books.size());

        // SQLite side, same file: a markup saved and read back
        MarkupDaoImpl markups = new MarkupDaoImpl(context);
        // The markup is written and read back through the SQLite layer by the same book id and
        // number, which shows that layer works on its table inside the Room file.
        markups.save(new Markup("xx1", "book1", 2, "Chapter 2", "text", 5L, "{}"), true);
        assertEquals("{}", markups.getMarkups("book1", 2).get(0).getMarkupDataJson());

        List<String> tables = new ArrayList<>();
        // sqlite_master lists every table in the file, so the tables of both Room and the SQLite
        // layer show up.
        try (Cursor c = db.getOpenHelper().getReadableDatabase().query("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Names are checked as they stand. When one is missing, the failure message lists all the
        // tables found.
        for (String table : new String[] {"b", "rw", "gtsc", "rp", "bm", "no", "mu", "pt", "ph"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }
    }

    @Test
    public void progressIsSavedOnTheRowPassedAfterLastUsed() throws Exception {
        BookDao dao = BookDatabase.getInstance(context).getBookDao();
        Book2 first = new Book2();
        first.productId = "first";
        Book2 second = new Book2();
        second.productId = "second";
        // Two rows, so that a write landing on the wrong row would show: first must stay
        // untouched.
        offMain(() -> { dao.insertBook(first); dao.insertBook(second); return null; });
        long rowId = offMain(() -> dao.getBook("second").rowId);

        // BookController's order: ..., lastUsed, rowId, useCount, childIndex, ...
        offMain(() -> { dao.updateUserProgress(3, 40, 2, 1000L, rowId, 7, 5, true, 1.5); return null; });

        // Read back by rowId, 3 lands in lastReadChapter, 7 in useCount and 5 in childIndex, each
        // in its own slot, which catches swapped positional arguments.
        Book2 saved = offMain(() -> dao.getBookById(rowId));
        assertEquals(Integer.valueOf(3), saved.lastReadChapter);
        assertEquals(Integer.valueOf(7), saved.useCount);
        assertEquals(Integer.valueOf(5), saved.childIndex);
        // The other row keeps useCount 0, so the update touched only the given rowId.
        assertEquals(Integer.valueOf(0), offMain(() -> dao.getBook("first").useCount));
    }

    @Test
    public void reviewSyncUpdatesStoredReviews() throws Exception {
        BookReviewDao dao = BookDatabase.getInstance(context).getReviewDao();
        BookReview review = new BookReview();
        review.bookId = "first";
        review.rating = 3;
        offMain(() -> { dao.insert(review); return null; });

        review.rating = 5;
        // updateAll applies the changed rating to the stored row, so findByBookId then returns 5
        // instead of 3.
        offMain(() -> { dao.updateAll(Collections.singletonList(review)); return null; });

        assertEquals(Integer.valueOf(5), offMain(() -> dao.findByBookId("first")).rating);
    }
}
