/*
 * Keeps the Book2 list handed in through showBooks and derives two things from it: a sorted folder
 * list with "Main" pinned first, and filtered book lists, both pushed back through view callbacks.
 * Creating, renaming or deleting a folder updates the in-memory books and folder list at once,
 * then writes folder changes and deletions to BookDatabase on a cached thread pool. showEmpty
 * registers the object on the default EventBus and hideLoading unregisters it. Between the two,
 * the subscriber methods clear edit mode and merge cloud purchase and book config results into the
 * local rows. Several methods iterate books without a null check, so showBooks has to run before
 * them.
 */
package com.fenteria.mybooks;

import android.content.Context;

import app.analytics.Analytics;
import app.analytics.EventParams;
import eventbus.AppEventBus;
import com.fenteria.ResourceIds;
import com.fenteria.analytics.events.PullRefreshEvent;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.UserBookConfig;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.sync.PurchaseSyncHelper;
import com.fenteria.sync.SyncWorker;
import com.fenteria.util.FileUtils;

import events.BooksRefreshedEvent;
import events.ErrorEvent;
import events.ProgressEvent;
import events.StoreLoadedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyBooksPresenter implements MyBooksContract.MyBooksView {
    private static final String TAG = "b";
    private final MyBooksContract.MyBooksPresenter view;
    private boolean syncRequested;
    private Context context;
    /**
     * Resolved once from resources and compared with folder titles; isChessPublishing instead
     * compares the publisher with the literal "Chess Publishing".
     */
    private final String chessPublishingName;
    /**
     * Kept unique by contains checks before every add; reloadFolderList hands this same list
     * object to view.onTitlesSelected.
     */
    ArrayList<String> folders = new ArrayList<>();
    /**
     * All database and file work runs here off the caller thread; a cached pool may run tasks in
     * parallel, so submitted tasks have no guaranteed order among themselves.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private List<Book2> books;
    private boolean loggedIn;
    /**
     * Snapshot taken in showLoading and subtracted from the purchase count in onBooksSynced to get
     * the number of new purchases.
     */
    private int purchaseCountBeforeSync;

    public MyBooksPresenter(MyBooksContract.MyBooksPresenter view, Context context) {
        this.view = view;
        this.context = context;
        chessPublishingName = context.getString(ResourceIds.String.chess_publishing);
    }

    @Override
    public void showBooks(List<Book2> books) {
        this.books = books;
    }

    @Override
    public void showMessage(String folder) {
        // "Main", "Chess Publishing" folders not allowed
        if (folder.equalsIgnoreCase("Main")
                || folder.equalsIgnoreCase(chessPublishingName)
        ) {
            // Reserved names are matched ignoring case, so "main" is rejected too.
            view.onPositionSelected(ResourceIds.String.forbidden_folder);
            view.onNoBooks();
        } else {
            if (!folders.contains(folder)) {
                folders.add(folder);
            }
            // Re-sorts the list and moves "Main" back to the front after the add.
            rebuildFolderNames();
            view.onFoldersUpdated();
            logFolderEvent(folder, "FolderCreated");
            view.onDeleteRequested();
            view.onPositionSelected(ResourceIds.String.folder_created);
        }
    }

    @Override
    public void showBookFile(String currentFolder, String searchKeyword) {
        // Does nothing until showBooks has stored a list.
        if (books != null) {
            rebuildFolderNames();
            view.onFoldersUpdated();
            // True only when some book's publisher is "Chess Publishing" and the current folder is
            // exactly "Main".
            boolean addChessPublishing = isChessPublishingVisible(containsChessPublishing(books), currentFolder);
            view.onSyncChanged(addChessPublishing);
            List<Book2> result = filterBooks(searchKeyword, currentFolder);
            view.onBooksUpdated(result);
        }
    }

    @Override
    public void showLastSyncTime(long id) {
        // Looks up the row by rowId and removes it through showBookDetails.
        showBookDetails(findBookById(id));
    }

    @Override
    public void showDialog(String oldFolder, String folderTitle) {
        // "Main", "Chess Publishing" folders not allowed
        if (isMainFolder(folderTitle) || folderTitle.equals(chessPublishingName)) {
            return;
        }
        // Books are moved before the folder list is rebuilt; otherwise rebuildFolderNames would
        // add the old name back from the books still carrying it. Example: "Openings" to
        // "Endgames" moves the books, drops "Openings", adds "Endgames", then sorts.
        renameFolderBooks(oldFolder, folderTitle);
        folders.remove(oldFolder);
        if (!folders.contains(folderTitle)) {
            folders.add(folderTitle);
        }
        rebuildFolderNames();
        view.onFoldersUpdated();
        logFolderEvent(folderTitle, "FolderRenamed");
    }

    @Override
    public void showChapters(List<String> list) {
        List<Book2> todelete = new ArrayList<>();
        for (String productId : list) {
            // Matches only non-local rows, and ids without a match are skipped; the in-memory
            // books list is not changed here.
            Book2 book = findBookByProductId(productId, false);
            if (book != null) {
                todelete.add(book);
            }
        }
        deleteBooksInBackground(todelete);
    }

    private boolean isMainFolder(String folder) {
        return folder.equals("Main");
    }

    @Override
    public void showError(String title) {
        if (isMainFolder(title) || title.equals(chessPublishingName)) {
            view.onPositionSelected(ResourceIds.String.forbidden_delete_default_folders);
            view.onNoBooks();
        } else {
            view.onProductSelected(title);
        }
    }

    @Override
    public void showBookDetails(Book2 book) {
        // Captured before removal because the file deletion below uses it as its key.
        String bookId = book.description;
        // Local rows are deleted outright, other rows are only flagged as deleted; view.refresh
        // runs before that background write finishes.
        removeBook(book, book.isLocal == 1, false);
        view.refresh();
        if (bookId != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileUtils.deleteBookFiles(bookId, context);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void showEmpty() {
        view.setEditMode(false);
        try {
            // EventBus.register throws when this object is already registered, so repeated calls
            // are tolerated.
            EventBus.getDefault().register(this);
        } catch (Throwable t) {}
        // Edit mode stays on only while purchases have not been restored; the subscriber methods
        // switch it off again.
        if (!PurchaseSyncHelper.isPurchasesRestored(context)) {
            view.setEditMode(true);
        }
        reloadFolderList();
    }

    private void reloadFolderList() {
        // Clearing drops stale folder names; if books is still null the list ends up as just
        // "Main".
        folders.clear();
        rebuildFolderNames();
        view.onTitlesSelected(folders);
    }

    @Override
    public void showTitle(String oldFolder) {
        // "Main", "Chess Publishing" folders not allowed
        if (oldFolder.equalsIgnoreCase("Main")
                || oldFolder.equalsIgnoreCase(chessPublishingName)
        ) {
            view.onPositionSelected(ResourceIds.String.forbidden_rename_default_folders);
            view.onNoBooks();
            return;
        }
        view.onBookOpened(oldFolder);
    }

    @Override
    public void showSubtitle(String title) {
        folders.remove(title);
        // The books in the deleted folder move to "Main" in memory and in the database; "Main" is
        // already in the list, so no rebuild is needed.
        renameFolderBooks(title, "Main");
        logFolderEvent(title, "FolderDeleted");
        view.onFoldersUpdated();
        view.onPositionSelected(ResourceIds.String.folder_deleted);
    }

    private void logFolderEvent(String title, String eventName) {
        HashMap<String, Object> eventParams = EventParams.create()
                .put("name", title)
                .getParams();
        Analytics.logEvent(context, eventName, eventParams);
    }

    private void renameFolderBooks(String oldFolder, String folderTitle) {
        // Collects row ids first, then updates the matching in-memory objects so later rebuilds
        // and filters see the new name.
        List<Long> ids = findBookIdsInFolder(oldFolder);
        for (Book2 book : books) {
            // The cast matters: ids holds Long, and an int would box to Integer and never equal
            // any element.
            if (ids.contains((long) book.rowId)) {
                book.folder = folderTitle;
            }
        }
        // Database write and config sync run in one task, so the sync starts only after the new
        // folder is stored.
        if (ids.size() > 0) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    BookDatabase.getInstance(context).getBookDao().updateFolderForIds(folderTitle, ids, true);
                    SyncWorker.syncUserBookConfig(context);
                }
            });
        }
    }

    @Override
    public void showLoading() {
        // Stored for onBooksSynced, which reports it in the pull-refresh event.
        loggedIn = BackendClient.isLoggedIn();
        if (loggedIn) {
            if (BackendClient.isDeviceEnabled()) {
                EventBus.getDefault().post(new ProgressEvent(true, context.getString(ResourceIds.String.msg_reloading_cloud_books)));
                BackendClient.loadPurchases(false);
            } else {
                view.setEditMode(false);
                view.onItemChanged(ResourceIds.String.err_device_disabled, true);
            }
        } else {
            view.setEditMode(false);
            view.onItemChanged(ResourceIds.String.login_to_sync, true);
            // In this branch the pull-refresh event is sent at once without counts; the logged-in
            // path sends one later from onBooksSynced.
            new PullRefreshEvent().send(context);
        }
        // Set on every branch, so onBooksSynced reports statistics even when not logged in.
        syncRequested = true;
        purchaseCountBeforeSync = countPurchases();
        BackendClient.clearAccountConfig();
        SyncWorker.syncAll(context);
    }

    private boolean isChessPublishingVisible(boolean containsChessPublishing, String currentFolder) {
        return containsChessPublishing && isMainFolder(currentFolder);
    }

    /**
     * Only merges names, never removes them, and sorts in case-sensitive String order. Example:
     * ["Tactics","Main","Endgames"] sorts to ["Endgames","Main","Tactics"], then becomes
     * ["Main","Endgames","Tactics"]. "Main" is present even with no books.
     */
    private void rebuildFolderNames() {
        if (books != null) {
            for (Book2 book : books) {
                if (book.folder != null && !folders.contains(book.folder)) {
                    folders.add(book.folder);
                }
            }
        }
        Collections.sort(folders);
        folders.remove("Main");
        folders.add(0, "Main");
    }

    private void softDeleteBook(Book2 book) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                BookDatabase db = BookDatabase.getInstance(context);
                // flag the row as deleted instead of removing it
                db.getBookDao().markDeleted(1, book.rowId);
            }
        });
    }

    private void deleteBook(Book2 book) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                BookDatabase db = BookDatabase.getInstance(context);
                db.getBookDao().deleteBook(book);
            }
        });
    }

    /**
     * Hard delete when the row is local or includeCloud is set; otherwise the row is only flagged.
     */
    private void removeBook(Book2 book, boolean isLocal, boolean includeCloud) {
        if (isLocal || includeCloud) {
            deleteBook(book);
        } else {
            softDeleteBook(book);
        }
    }

    private void addIfInFolder(String currentFolder, List<Book2> set, Book2 p) {
        // Exact, case-sensitive match; books with a null folder never match.
        if (currentFolder != null && currentFolder.equals(p.folder)) {
            set.add(p);
        }
    }

    @Override
    public void hideLoading() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Product ids match ignoring case, limited to rows whose isLocal flag equals the argument;
     * returns the first match.
     */
    private Book2 findBookByProductId(String productId, boolean isLocal) {
        for (Book2 p : books) {
            boolean local = p.isLocal == 1;
            if (local == isLocal && productId.equalsIgnoreCase(p.productId)) {
                return p;
            }
        }
        return null;
    }

    public void deleteBooksInBackground(final List<Book2> todelete) {
        // The list is read on a pool thread, so it should not be changed after this call; rows go
        // in one batch, then files for each book with a description.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Book2[] books = todelete.toArray(new Book2[0]);
                BookDatabase.getInstance(context).getBookDao().deleteBooks(books);
                for (Book2 book : todelete) {
                    String description = book.description;
                    if (description != null) {
                        FileUtils.deleteBookFiles(description, context);
                    }
                }
            }
        });
    }

    /**
     * This, onBillingUpdate and onSyncDone only end edit mode, whichever of their events arrives
     * first.
     */
    @Subscribe
    public void onEventHideProgress(AppEventBus event) {
        view.setEditMode(false);
    }

    @Subscribe
    public void onBillingUpdate(ErrorEvent event) {
        view.setEditMode(false);
    }

    private Book2 findBookById(long id) {
        for (Book2 p : books) {
            if (id == p.rowId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Only non-local rows receive config fields; null configs and unknown book ids are skipped,
     * and the changed rows are saved in one background batch.
     */
    @Subscribe
    public void onUserBookConfigsReceived(List<UserBookConfig> configs) {
        List<Book2> updated = new ArrayList<>();
        for (UserBookConfig config : configs) {
            if (config != null) {
                Book2 book = findBookByProductId(config.getBookId(), false);
                if (book != null) {
                    config.updateBookFields(book);
                    updated.add(book);
                }
            }
        }
        if (updated.size() > 0) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    BookDatabase db = BookDatabase.getInstance(context);
                    db.getBookDao().updateBooks(updated);
                }
            });
        }
    }

    @Subscribe
    public void onSyncDone(StoreLoadedEvent event) {
        view.setEditMode(false);
    }

    @Subscribe
    public void onBooksSynced(BooksRefreshedEvent event) {
        view.setEditMode(false);
        // Uploads unsynced purchases whenever any are returned; the statistics event below needs a
        // prior showLoading.
        List<PurchaseRecord> purchasesToSync = PurchaseSyncHelper.getUnsyncedProducts(event.getPurchases());
        if (purchasesToSync != null) {
            PurchaseSyncHelper.uploadPurchasedBooks(purchasesToSync);
            if (syncRequested) {
                // Example: 5 purchases at showLoading and 7 in the event give 2 new purchases;
                // with 3 unsynced the upload count is 3.
                int newPurchases = (event.getPurchases() != null ? event.getPurchases().size() : 0) - purchaseCountBeforeSync;
                int numberOfBooksToUpload = purchasesToSync.size();
                PullRefreshEvent pullRefresh = new PullRefreshEvent(loggedIn, newPurchases, numberOfBooksToUpload);
                pullRefresh.send(context);
            }
        }
    }

    private int countPurchases() {
        // Zero when the account state or its purchase list is null.
        int size = BackendClient.accountState != null && BackendClient.accountState.getPurchases() != null ? BackendClient.accountState.getPurchases().size() : 0;
        return size;
    }

    private boolean containsChessPublishing(List<Book2> books) {
        for (Book2 book : books) {
            if (isChessPublishing(book)) {
                return true;
            }
        }
        return false;
    }

    private boolean isChessPublishing(Book2 book) {
        return "Chess Publishing".equals(book.publisher);
    }

    private List<Book2> filterBooks(String filterText, String currentFolder) {
        List<Book2> set;
        set = new ArrayList<Book2>();
        for (Book2 p : books) {
            if (filterText != null) {
                // Lowercased in the default locale; && binds tighter than ||, so each null check
                // guards only its own field. Example: "Kas" becomes "kas" and matches author
                // "Garry Kasparov". An empty filter matches every book in the folder.
                filterText = filterText.toLowerCase();
                if (p.title != null && p.title.toLowerCase().contains(filterText) ||
                        p.author != null && p.author.toLowerCase().contains(filterText)) {
                    addIfInFolder(currentFolder, set, p);
                }
            } else {
                addIfInFolder(currentFolder, set, p);
            }
        }
        return set;
    }

    List<Long> findBookIdsInFolder(String oldFolder) {
        List<Long> result = new ArrayList<>();
        for (Book2 book : books) {
            // Exact, case-sensitive folder match; result is used by renameFolderBooks.
            if (oldFolder.equals(book.folder)) {
                result.add((long) book.rowId);
            }
        }
        return result;
    }
}
