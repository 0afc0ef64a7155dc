/*
 * Checks the cached catalogue: saved books count as fresh only while books.json is under a day
 * old, older ones still load, and clearing removes both the books and the sync time.
 */
package com.fenteria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fenteria.backend.domain.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

    @Test
    public void catalogueIsFreshForADayAndClearedWithItsSyncTime() {
        Context context = RuntimeEnvironment.getApplication();
        BookStore.saveBooks(context, Collections.singletonList(new Book()));
        BookStore.setLastSyncTime(context, 1234L);
        assertEquals(1, BookStore.loadFreshBooks(context).size());

        // Backdating the file by 25 hours puts it past the one-day limit.
        new File(context.getFilesDir(), "books.json").setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        assertNull(BookStore.loadFreshBooks(context));
        // An old catalogue is still returned by loadBooks.
        assertNotNull(BookStore.loadBooks(context));

        BookStore.clearBooks(context);
        assertNull(BookStore.loadBooks(context));
        // Clearing resets the sync time to 0.
        assertEquals(0L, BookStore.getLastSyncTime(context));
    }
}
