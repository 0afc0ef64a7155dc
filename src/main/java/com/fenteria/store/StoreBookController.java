/*
 * Downloads store books and saves Book2 records to the local database. download remembers the
 * analytics source and starts BookDownloadTask with this controller as its listener.
 * onDownloadFinished passes the status to the StoreListener and, on success, sends a download
 * event tagged with the last remembered source. Overlapping downloads therefore share whichever
 * source was set last. saveBook and syncBooks insert rows for unknown product ids. For known ids
 * they copy a fixed set of state and progress fields onto the stored row and then update it.
 */
package com.fenteria.store;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.AnalyticsEvents;
import app.analytics.CrashReporter;
import com.fenteria.BookDownloadTask;
import com.fenteria.DownloadListener2;
import com.fenteria.DownloadStatus;
import com.fenteria.StoreBook;
import com.fenteria.analytics.events.BookDownloadedEvent;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoreBookController implements DownloadListener2 {

    private static final String TAG = "a";

    /**
     * Passed to each download started after it is set. It defaults to false.
     */
    private boolean silent;
    private final Context context;
    private final StoreListener listener;
    /**
     * Overwritten by every download call and read when any download finishes.
     */
    private AnalyticsEvents.BookDownloadEvents.DownloadSource lastSource;

    public StoreBookController(Context context, StoreListener listener) {
        this.listener = listener;
        this.context = context;

    }

    /**
     * Case-insensitive linear scan that returns the first match or null. productId must be
     * non-null.
     */
    private Book2 findBookById(List<Book2> books, String productId) {
        for (Book2 book : books) {
            if (productId.equalsIgnoreCase(book.productId)) {
                return book;
            }
        }
        return null;
    }

    private void trackDownload(Context ctx, boolean sample, Book2 book, AnalyticsEvents.BookDownloadEvents.DownloadSource source) {
        new BookDownloadedEvent(book, sample, source).send(ctx);
    }
    
    /**
     * Sets book.cover from the locally stored thumbnail, or downloads the bytes when that lookup
     * returns null. A null or empty icon leaves cover unchanged. An IOException from either step
     * is logged and swallowed, so cover also stays as it was.
     */
    public static void attachThumbnail(Book2 book, String bookIcon, Context context) {
        long ms = System.currentTimeMillis();
        try {
            if (!TextUtils.isEmpty(bookIcon)) {
                byte[] thumbnail = BookDownloadTask.loadThumbnail(context, bookIcon);
                if (thumbnail == null) {
                    thumbnail = BookDownloadTask.downloadBytes(bookIcon);
                }
                book.cover = thumbnail;
            }
        } catch (IOException e) {
            // The elapsed time is measured only on failure, for the log message.
            ms = System.currentTimeMillis() - ms;
            CrashReporter.logMessage("updateBookIcon exception: " + e.getMessage()
                    + " for bookicon: " + bookIcon
                    + " time taken: " + ms + " ms");
        }
    }
    
    public void download(StoreBook storeBookVO, boolean sample, AnalyticsEvents.BookDownloadEvents.DownloadSource source) {
        lastSource = source;
        BookDownloadTask.startDownload(context, this, storeBookVO, sample, null, silent);
    }

    /*
     * @param book: Book2 object to save
     * @param bookIcon: URL of the book icon
     * @param context: Context used to save to DB
     */
    public void saveBook(Book2 book, String bookIcon, Context context) {
        long ms = System.currentTimeMillis();
        // The thumbnail is attached first, so a newly inserted book carries its cover.
        attachThumbnail(book, bookIcon, context);
    
        BookDao bookDao = BookDatabase.getInstance(context).getBookDao();
        // The stored row is looked up by the product id lowercased with Locale.ROOT, so the result
        // does not depend on the device language.
        Book2 bookDB = bookDao.getBook(book.productId.toLowerCase(Locale.ROOT));
    
        if(bookDB == null) {
            bookDao.insertBook(book);
        }else{
            // Only the fields listed here are copied. Other stored fields, including cover, keep
            // their database values.
            bookDB.isLocal = book.isLocal;
            bookDB.disabled = book.disabled;
            bookDB.description = book.description;
            bookDB.childIndex = book.childIndex;
            bookDB.lastReadChapter = book.lastReadChapter;
            bookDB.lastScroll = book.lastScroll;
            bookDB.useCount = book.useCount;
            bookDB.deleted = book.deleted;
            bookDB.lastGame = book.lastGame;
            bookDB.chapters = book.chapters;
            bookDB.folder = book.folder;
            bookDao.updateBook(bookDB);
        }
    }

    /*
     * @param books: A list of books to save
     * @param context: Context used to save to DB
     * Use this method when more than one book is pending to be saved.
     */
    public void syncBooks(List<Book2> books, Context context){
        long ms = System.currentTimeMillis();
        // Unlike saveBook, no thumbnail is attached here.
        BookDao bookDao = BookDatabase.getInstance(context).getBookDao();
        List<String> newProductIds = new ArrayList<>();
        for(Book2 book : books){
            // Ids are lowercased the same way as in saveBook, so one batched query can fetch all
            // the existing rows.
            newProductIds.add(book.productId.toLowerCase(Locale.ROOT));
        }
        ms = System.currentTimeMillis();
        List<Book2> oldBooks = bookDao.getBooksByProductIds(newProductIds);
        List<Book2> booksToInsert = new ArrayList<>();
        List<Book2> booksToUpdate = new ArrayList<>();
        for(Book2 book : books){
            // Matching is case-insensitive; for example, an incoming "MyBook" matches a stored
            // "mybook". The scan costs n times m comparisons for n incoming books and m stored
            // rows.
            Book2 bookDB = findBookById(oldBooks, book.productId);
            boolean exists = bookDB != null;
            if(!exists){
                booksToInsert.add(book);
            }else{
                bookDB.isLocal = book.isLocal;
                bookDB.disabled = book.disabled;
                bookDB.description = book.description;
                bookDB.childIndex = book.childIndex;
                bookDB.lastReadChapter = book.lastReadChapter;
                bookDB.lastScroll = book.lastScroll;
                bookDB.useCount = book.useCount;
                bookDB.deleted = book.deleted;
                bookDB.lastGame = book.lastGame;
                bookDB.chapters = book.chapters;
                bookDB.folder = book.folder;
                booksToUpdate.add(bookDB);
            }
        }
        
        // Empty batches are skipped, so the DAO is called only with non-empty lists.
        if(booksToInsert.size() > 0){
            bookDao.insertAll(booksToInsert);
        }
        if(booksToUpdate.size() > 0){
            bookDao.updateBooks(booksToUpdate);
        }
    }
    
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void onDownloadFinished(DownloadStatus status) {
        if (status.code == DownloadStatus.DownloadCode.SUCCESS) {
            if (listener != null) {
                listener.onSuccess(status);
            }
            // Sent only on success, using the source of the most recent download call.
            trackDownload(this.context, status.sample, status.book, lastSource);
        } else {
            if (listener != null) {
                listener.onFailure(status);
            }
        }
    }
}
