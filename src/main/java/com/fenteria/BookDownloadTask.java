/*
 * Downloads a book archive in the background, unpacks its chapters and inserts or refreshes the
 * matching Book2 row, showing progress and reporting the result. startDownload records the product
 * id in a static field, so a second request for the same book is dropped while one is in flight;
 * onPostExecute clears it again. doInBackground runs prepareBook, which picks a URL, fetches the
 * zip with downloadFile, removes older extracted data and rows, extracts with a password and loads
 * the cover. Progress feeds a ProgressDialog unless silent, and the outcome reaches the listener
 * and EventBus on the main thread.
 */
package com.fenteria;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.analytics.CrashReporter;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Book;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.FileUtils;

import events.BookDownloadedEvent;
import events.MessageEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import net.lingala.zip4j.exception.ZipException;

import org.greenrobot.eventbus.EventBus;

public class BookDownloadTask extends AsyncTask<Object, Integer, DownloadStatus> {

    private static final String TAG = "DownloadBookTask";
    /**
     * Product id of the download started last, compared case-insensitively, and cleared in
     * onPostExecute only if it still holds the finishing book's id.
     */
    private static String activeBookId;
    private StoreBook bookVo;
    private Boolean sample;
    /**
     * Self reference handed to downloadFile so the copy loop can poll isCancelled.
     */
    private BookDownloadTask task;
    private DownloadListener2 listener;
    private boolean silent = false;
    private String folder;
    /**
     * Created only when not silent and otherwise left null, which onProgressUpdate and
     * onPostExecute both check.
     */
    ProgressDialog progressDialog;
    private Context context;
    private String title;

    private BookDownloadTask(Context context, DownloadListener2 controller,
                             StoreBook storeBookVO, Boolean isSample, String folder) {
        this.context = context;
        this.listener = controller;
        this.bookVo = storeBookVO;
        this.sample = isSample;
        this.folder = folder;
        this.title = storeBookVO.title;
        this.task = this;
    }

    private Book2 prepareBook(StoreBook bookVo, Boolean sample, Context context, BookDownloadTask task, String folder)
            throws IOException, ZipException {
        Book cloudBook = fetchCloudBook(bookVo, sample);
        String productId = bookVo.productId.toLowerCase();

        String bookPath;
        // A cloud URL is used only when fetchCloudBook returned details with a non-empty URL;
        // otherwise samples use freePath and full books use path.
        if (cloudBook != null) {
            bookPath = getBookUrl(cloudBook);
        } else {
            if (sample) {
                bookPath = bookVo.freePath;
            } else {
                bookPath = bookVo.path;
            }
        }

        if (bookPath == null) {
            throw new IOException("No download url for " + productId);
        }
        // The zip keeps the last path segment as its name, for example ".../books/abc.zip" is
        // saved as "abc.zip" in the external files dir; dest is the folder named from it by
        // FileUtils.stripFileExtension.
        String zipFile = getFileName(bookPath);
        String bookPath2 = downloadFile(bookPath, zipFile, task, new File(context.getExternalFilesDir(null), zipFile));
        File bookFile = new File(bookPath2);
        File dest = new File(context.getExternalFilesDir(null),
                FileUtils.stripFileExtension(bookFile.getName()));
        BookDao bookDao = BookDatabase.getInstance(context).getBookDao();
        if (!sample) {
            // deleting free version if exists
            bookDao.deleteSampleBook(bookVo.productId);
        }
        // An earlier extraction is wiped together with its rows, sample rows in sample mode or the
        // user's book rows otherwise, so the lookup below normally creates a fresh record.
        if (dest.exists()) {
            FileUtils.deleteRecursively(dest);
            if (sample) {
                bookDao.deleteSampleBook(bookVo.productId);
            } else {
                bookDao.deleteUserBooks(bookVo.productId);
            }
        }
        // Extraction uses the password from getPasswordChars, and the returned chapter names are
        // ordered by ChapterComparator before being serialized into the book.
        String[] chapters =
                AppUtils.extractZip(context, bookFile, getPasswordChars(cloudBook, sample));
        Arrays.sort(chapters, new ChapterComparator());

        // Bundled asset thumbnails are preferred; the network copy is fetched only when the asset
        // is missing and may come back as an empty array.
        byte[] image = loadThumbnail(context, bookVo.thumbnailUrl);
        if (image == null) {
            image = downloadBytes(bookVo.thumbnailUrl);
        }
        // Samples and full books are looked up separately; a found row is refilled and updated, a
        // missing one is built and inserted.
        Book2 book = sample ? bookDao.getSampleBook(productId) : bookDao.getBookByProductId(productId);
        if (book == null) {
            book = createBook(bookVo, image, chapters, zipFile, sample, folder);
            saveNewBook(bookDao, book);
        } else {
            fillBook(bookVo, image, chapters, zipFile, sample, folder, book);
            markBookUpdated(bookDao, book);
        }
        return book;
    }

    public static void start(Context context, DownloadListener2 listener,
                             StoreBook storeBookVO, Boolean isSample, String folder) {
        startDownload(context, listener, storeBookVO, isSample, folder, false);
    }

    public static void startDownload(Context context, DownloadListener2 listener,
                                     StoreBook storeBookVO, Boolean isSample,
                                     String folder, boolean silentMode) {
        // A repeat request for the active id starts nothing and never calls the listener.
        if (!isCurrentBook(storeBookVO)) {
            activeBookId = storeBookVO.productId;
            BookDownloadTask downloadTask = new BookDownloadTask(context, listener, storeBookVO, isSample, folder);
            downloadTask.setSilent(silentMode);
            // SERIAL_EXECUTOR makes downloads from all instances run one after another.
            downloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private static boolean isCurrentBook(StoreBook storeBookVO) {
        return storeBookVO.productId.equalsIgnoreCase(activeBookId);
    }

    private void markBookUpdated(BookDao bookDao, Book2 book) {
        // Resets deleted to 0 and stamps lastUsed before the update.
        book.deleted = 0;
        book.lastUsed = System.currentTimeMillis();
        bookDao.updateBook(book);
    }

    private void saveNewBook(BookDao bookDao, Book2 book) {
        book.lastUsed = System.currentTimeMillis();
        bookDao.insertBook(book);
        CrashReporter.logMessage("inserted book: " + book.productId);
    }

    private Book2 createBook(StoreBook bookVo, byte[] image, String[] chapters, String path, Boolean sample, String folder) {
        Book2 book = new Book2();
        fillBook(bookVo, image, chapters, path, sample, folder, book);
        return book;
    }

    /**
     * downloadUrl receives dateUploaded and description receives the zip file name; isLocal is 1
     * for samples and premium is 1 when hasPuzzles is set. folder is written only when non-null,
     * so a refilled book keeps its earlier folder.
     */
    private void fillBook(StoreBook bookVo, byte[] image, String[] chapters, String path, Boolean sample, String folder, Book2 book) {
        book.title = bookVo.title;
        book.author = bookVo.author;
        book.downloadUrl = bookVo.dateUploaded;
        book.productId = bookVo.productId;
        book.cover = image;
        book.chapters = AppUtils.serialize(chapters);
        book.description = path;
        book.isLocal = sample ? 1 : 0;
        book.publisher = bookVo.publisher;
        book.premium = bookVo.hasPuzzles ? 1 : 0;
        if (folder != null) {
            book.folder = folder;
        }
    }

    /**
     * Full books only: the cached purchase's token, or null when none is cached, is sent with the
     * details request. Missing details or an empty URL are logged and give null, which makes
     * prepareBook fall back to the store paths.
     */
    private static Book fetchCloudBook(StoreBook bookVo, Boolean sample) {
        if (!sample) {
            String productId = bookVo.productId.toLowerCase();
            PurchaseRecord purchase = BackendClient.bookInfoCache.get(productId);
            Book mBook = BackendClient.getBookDetails(productId,
                    purchase != null ? purchase.getPurchaseToken() : null);
            if (mBook == null || mBook.getUrl() == null || mBook.getUrl().isEmpty()) {
                CrashReporter.logMessage("Cloud book details is missing or some error happened : " + productId);
            } else {
                return mBook;
            }
        }
        return null;
    }

    /**
     * Samples always use the sample password; full books use the cloud password, or the default
     * one when no cloud details came back.
     */
    private char[] getPasswordChars(Book mBook, Boolean sample) {
        return sample ? AppConstants.SAMPLE_PASSWORD
                : (mBook != null ? mBook.getPassword().toCharArray() : AppConstants.DEFAULT_PASSWORD);
    }

    /**
     * Downloads the file to {@code dest}; returns its path, or null when the task was cancelled.
     */
    private String downloadFile(String filePath, String name, BookDownloadTask loadTask, File dest) throws IOException {
        CrashReporter.logMessage("downloadBook: " + filePath);
        // A leftover file at dest is removed before writing.
        if (dest.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dest.delete();
        }
        int count;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // Only spaces are percent-encoded; every other character is passed through unchanged.
            URL url = new URL(filePath.replaceAll(" ", "%20"));
            URLConnection conection = url.openConnection();
            is = new BufferedInputStream(conection.getInputStream());

            int lengthOfFile = conection.getContentLength();
            // getContentLength gives -1 when the length is unknown, so that case also takes the
            // https retry path.
            if (filePath.startsWith("http://") && lengthOfFile < 500) {
                // a short plain-http response is fetched again over https through the fallback url
                downloadFile(String.format(AppConstants.FALLBACK_URL_FORMAT, filePath.replaceAll("http://", "https://")),
                        name, loadTask, dest);
                return dest.getPath();
            }

            fos = new FileOutputStream(dest);
            bos = new BufferedOutputStream(fos, 1024);
            byte[] buf = new byte[1024];
            int total = 0;
            while ((count = is.read(buf, 0, 1024)) >= 0) {
                if (loadTask.isCancelled()) {
                    return null;
                }
                // writing data to file
                bos.write(buf, 0, count);
                total += count;
                // The long multiply keeps total*100 from overflowing int on large files; for
                // example 512 of 2048 bytes publishes 25.
                publishProgress((int) (total * 100L / lengthOfFile));
            }
            bos.flush();
        } catch (Exception e) {
            // Only SSL handshake failures are retried, through the fallback format with the same
            // dest; any other exception reaches doInBackground.
            if (!(e instanceof SSLHandshakeException)) {
                throw e;
            }
            CrashReporter.logMessage("SSLHandshakeException: " + e.getMessage());
            downloadFile(String.format(AppConstants.FALLBACK_URL_FORMAT, filePath), name, loadTask, dest);
        } finally {
            // Close errors are swallowed so they cannot replace an exception already in flight.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
        return dest.getPath();
    }

    /**
     * Returns everything after the last slash, or the whole string when there is none, since
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    private String getBookUrl(Book book) {
        return book.getUrl();
    }

    /**
     * Reads the lowercased file name from the assets thumbnails folder and returns null instead of
     * throwing when the asset is missing.
     */
    public static byte[] loadThumbnail(Context context, String bookIconUrl) {
        String thumbnailName = getFileName(bookIconUrl).toLowerCase();
        try {
            return readAllBytes(context.getAssets().open("thumbnails" + File.separator + thumbnailName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failure whose message mentions CertPathValidatorException is retried through the fallback
     * format; any other IOException, including a malformed URL, yields an empty array.
     */
    public static byte[] downloadBytes(String bookIconUrl) throws IOException {
        byte[] buffer = new byte[0];
        try {
            URL url = new URL(bookIconUrl);
            try (InputStream inputStream = url.openStream()) {
                buffer = readAllBytes(inputStream);
            }
        } catch (IOException e) {
            if (e.getMessage() != null && e.getMessage().contains("CertPathValidatorException")) {
                return downloadBytes(String.format(AppConstants.FALLBACK_URL_FORMAT, bookIconUrl));
            }
        }
        return buffer;
    }

    private static final int BUFFER_SIZE = 8000;

    /**
     * Buffers the stream fully into memory in 8000-byte chunks; the flush is needed so the
     * buffered tail reaches the byte array before it is read.
     */
    private static byte[] readAllBytes(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos, BUFFER_SIZE);
        copyStream(bis, bos);
        bos.flush();
        bis.close();
        return baos.toByteArray();
    }

    /**
     * Copies 256 bytes at a time until read reports end of stream with -1.
     */
    private static void copyStream(final InputStream bis, final OutputStream baos) throws IOException {
        byte[] buf = new byte[256];
        int nRead;
        while ((nRead = bis.read(buf)) >= 0) {
            baos.write(buf, 0, nRead);
        }
    }

    @Override
    protected DownloadStatus doInBackground(Object... params) {
        // The execute params are ignored; all inputs come from the fields set by the constructor.
        StoreBook storeBook = bookVo;
        Boolean isSample = sample;
        String folderName = folder;
        Book2 book = null;
        CrashReporter.logMessage("downloading: " + storeBook);

        String message = null;
        DownloadStatus.DownloadCode code = DownloadStatus.DownloadCode.SUCCESS;
        try {
            book = prepareBook(storeBook, isSample, context, task, folderName);
            publishProgress(100);
        } catch (ZipException e) {
            message = context.getString(R.string.error_zip);
            code = DownloadStatus.DownloadCode.FAILED;
            CrashReporter.logMessage("DBT dIB zp error: " + message + ", local date: " + new Date());
            CrashReporter.recordException(e);
        } catch (IOException e) {
            message = context.getString(R.string.error_download, e.getMessage());
            code = DownloadStatus.DownloadCode.FAILED;
            CrashReporter.logMessage("DBT dIB dw error: " + message + ", local date: " + new Date());
            CrashReporter.recordException(e);
        }
        DownloadStatus status = new DownloadStatus(message, code);
        status.book = book;
        status.sample = isSample;
        return status;
    }

    public boolean isSilent() {
        return silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Silent mode shows no dialog, so progress updates have nowhere to go.
        if (!silent) {
            progressDialog = new ProgressDialog(context);
            if (title != null) {
                progressDialog.setTitle(title);
            }
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(DownloadStatus result) {
        super.onPostExecute(result);

        // On success the listener runs first and then a BookDownloadedEvent carries the product
        // id; on failure only a MessageEvent with the error text is posted.
        if (result.code == DownloadStatus.DownloadCode.SUCCESS) {
            listener.onDownloadFinished(result);
            EventBus.getDefault().post(new BookDownloadedEvent(result.book.productId));
        } else if (result.code == DownloadStatus.DownloadCode.FAILED) {
            EventBus.getDefault().post(new MessageEvent(result.message, true));
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            try {
                // An IllegalArgumentException from dismiss is ignored.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
        // The id is released only if no other book has claimed it since, so that a later start for
        // this book is accepted again.
        if (bookVo.productId.equalsIgnoreCase(activeBookId)) {
            activeBookId = null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress[0]);
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public BookDownloadTask() {
    }
}
