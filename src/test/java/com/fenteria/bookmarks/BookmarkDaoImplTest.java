/*
 * Uses one BookmarkDaoImpl on the application context. It saves a local bookmark with true and
 * inserts a server one with false, then checks which of them getUnsynced and getDeleted report,
 * and that markDeleted removes a row from getBookmarks.
 */
package com.fenteria.bookmarks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDaoImplTest {

    @Test
    public void onlyOwnChangesWaitForSyncAndDeletedOnesLeaveTheList() {
        BookmarkDaoImpl store = new BookmarkDaoImpl(RuntimeEnvironment.getApplication());
        store.save(new BookmarkVO("Mine", "book1", 2, 10f, 0), true);
        BookmarkVO fromServer = new BookmarkVO("Server", "book1", 3, 0f, 1);
        fromServer.bookmarkId = "srv-1";
        store.insertBookmarks(Collections.singletonList(fromServer), false);

        List<BookmarkVO> list = store.getBookmarks("book1");
        assertEquals(2, list.size());
        // the server's copy is not pushed back
        assertEquals(1, store.getUnsynced(50).size());

        // Here the first listed row is the local one, as the assertion below shows; markDeleted
        // takes its rowId as a string.
        store.markDeleted(String.valueOf(list.get(0).rowId));
        assertEquals("Server", store.getBookmarks("book1").get(0).bookmarkName);
        assertEquals(1, store.getBookmarks("book1").size());
        // The deleted bookmark leaves getBookmarks but is still returned by getDeleted, whose
        // elements need a cast.
        assertEquals("Mine", ((BookmarkVO) store.getDeleted(50).get(0)).bookmarkName);
    }
}
