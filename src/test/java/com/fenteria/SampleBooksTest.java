package com.fenteria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.FileDecryptor;
import com.fenteria.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The bundled sample books: unpacked at first start as LibraryActivity does, and listed in the library. */
@RunWith(RobolectricTestRunner.class)
public class SampleBooksTest {

    @Before
    public void freshInstall() throws Exception {
        Field instance = BookDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void bundledSamplesUnpackAndTheirRowsOpenThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir(null);
        // LibraryActivity's first start: each asset zip is copied out and extracted with the bundled password
        for (int i = 0; i < AppConstants.BOOK_ZIP_NAMES.length; i++) {
            File zip = new File(dir, AppConstants.BOOK_ZIP_NAMES[i]);
            FileUtils.copyAssetToFileQuietly(context, AppConstants.BOOK_ZIP_NAMES[i], zip);
            assertArrayEquals(AppConstants.CHESS_DATA[i], AppUtils.extractZip(context, zip, AppConstants.ZIP_PASSWORD));
        }

        FutureTask<List<Book2>> rows = new FutureTask<>(() -> BookDatabase.getInstance(context).getBookDao().getAllBooks());
        new Thread(rows).start();
        assertEquals(AppConstants.BOOK_IDS.length, rows.get().size());
        for (Book2 row : rows.get()) {
            LocalBook book = new LocalBook(row);
            assertNotNull(book.getTitle() + " cover", row.cover);
            // the reader's path to a chapter, decrypted with this device's key: a page with a game
            String html = page(dir, book, 2);
            assertTrue(html, html.contains("id=\"MOVETEXT0\"") && html.contains("href=\"file://SetMove("));
            // its contents link only the chapters it holds (0.html to 3.html)
            String contents = page(dir, book, 1);
            assertTrue(contents, contents.contains("file://contents_href:3") && !contents.contains("file://contents_href:4"));
        }
    }

    private static String page(File dir, LocalBook book, int chapterNo) throws Exception {
        File chapter = new File(new File(dir, FileUtils.stripFileExtension(book.getBookFile())), book.getChapters()[chapterNo]);
        File page = new File(chapter.getPath() + ".fcb");
        FileDecryptor.decrypt(chapter.getPath(), page.getPath(), MyApplication.deviceId);
        return FileUtils.readFile(page.getPath());
    }
}
