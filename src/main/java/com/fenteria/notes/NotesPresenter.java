/*
 * Loads notes on a cached thread pool, turns them into NoteItem rows with titles and covers from
 * StoreCache, and drives the NotesView. Background results are posted back through a main-thread
 * Handler before the shared notes list is touched. selectedPosition links steps that happen at
 * different times: onDelete stores it for onDeleteConfirmed, and onOpen stores it so that
 * onDownloadFinished can open the same note again. Positions index the notes list, so the list
 * must keep the order of the rows shown.
 */
package com.fenteria.notes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenteria.BookDownloadTask;
import com.fenteria.DownloadListener2;
import com.fenteria.DownloadStatus;
import com.fenteria.ResourceIds;
import com.fenteria.StoreBook;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.store.StoreCache;
import com.fenteria.store.StorePresenter;
import com.fenteria.sync.SyncWorker;
import com.fenteria.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class NotesPresenter implements NotesContract.NotesListener, DownloadListener2 {
    private static final String TAG = "h";
    NotesDao notesDao;
    private final NotesContract.NotesView view;
    private final Context context;
    private ExecutorService executor;
    /**
     * Holds the last loaded list, in the same order as the rows shown; it stays null until the
     * first non-null load.
     */
    private List<NotesVO> notes;
    Comparator<? super NotesVO> comparator;
    private int selectedPosition;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NotesPresenter(NotesContract.NotesView view, NotesDao notesDao, Context context) {
        this.executor = Executors.newCachedThreadPool();
        // compare returns 0 for every pair and Collections.sort is stable, so sorting keeps the
        // query's newest-first order.
        comparator = new Comparator<NotesVO>() {
            @Override
            public int compare(NotesVO o1, NotesVO o2) {
                return 0;
            }
        };
        this.notesDao = notesDao;
        this.view = view;
        this.context = context;
    }

    private Book2 loadBook(NotesVO note) throws Exception {
        // Runs on the executor; any exception thrown here comes out as an ExecutionException in
        // openLoadedBook.
        return BookDatabase.getInstance(context).getBookDao().getBook(note.bookId.toLowerCase());
    }

    /**
     * Called on the executor thread; the list is swapped on the main thread. A null result keeps
     * the previous list, but the empty state is still refreshed.
     */
    private void onNotesLoaded(final List<NotesVO> noteList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (noteList != null) {
                    Collections.sort(noteList, comparator);
                    NotesPresenter.this.notes = noteList;
                    // -1 makes the adapter redraw all rows rather than animate a removal.
                    showItems(noteList, -1);
                }
                updateEmptyState();
            }
        });
    }

    private void updateEmptyState() {
        List<NotesVO> list = this.notes;
        view.setEmptyVisible(list == null || list.size() == 0);
    }

    private void showItems(List<NotesVO> noteList, int delPos) {
        List<NoteItem> items = new ArrayList<>(noteList.size());
        // A note whose book is missing from the store cache shows an empty title and no cover.
        HashMap<String, StoreBook> storeBookMap = StoreCache.getInstance().sampleBooks;
        for (NotesVO note : noteList) {
            StoreBook book = storeBookMap.get(note.bookId);
            String title = book != null ? book.title : "";
            String imgUrl = book != null ? book.thumbnailUrl : null;
            items.add(new NoteItem(note.noteId, title, note.getText(), imgUrl));
        }
        view.showNotes(items, delPos);
    }

    @Override
    public void onOpen(int position) {
        // Saved so that onDownloadFinished can reopen this note once a download ends.
        selectedPosition = position;
        final NotesVO note = this.notes.get(position);
        Callable<Book2> buk = new Callable<Book2>() {
            @Override
            public Book2 call() throws Exception {
                return loadBook(note);
            }
        };
        // The lookup runs on the executor; a failure is reported when openLoadedBook reads it.
        final FutureTask<Book2> lookup = new FutureTask<>(buk);
        executor.execute(() -> {
            lookup.run();
            // Posting through mainHandler keeps every view call on the main thread.
            mainHandler.post(() -> openLoadedBook(note, lookup));
        });
    }

    private void openLoadedBook(NotesVO note, Future<Book2> future) {
        try {
            // Runs on the main thread after the lookup has finished, so get() returns at once.
            Book2 book = future.get();
            if (book != null) {
                String productId = book.productId.toLowerCase();
                // The note opens only when the product is among the purchases or the book has
                // isLocal 1. Otherwise a toast says the book is not in the account.
                if (StorePresenter.isInPurchases(productId) || book.isLocal == 1) {
                    LocalBook bookFile = new LocalBook(book);
                    if (AppUtils.hasBookZipName(bookFile.getBookFile())) {
                        // The reader starts at the note's chapter and child element.
                        bookFile.setLastChapterNo(note.chapterNo);
                        bookFile.setChildIndex(note.childIndex);
                        view.openBook(bookFile);
                    } else {
                        // Book file is missing locally; download it and reopen when finished
                        StoreBook book2 = StoreCache.findBook(bookFile.getProductId().toLowerCase());
                        if (book2 != null) {
                            // This presenter is the download listener, so when the download
                            // finishes onDownloadFinished calls onOpen again with the saved
                            // position. If the store has no matching book, nothing happens and no
                            // message is shown.
                            BookDownloadTask.start(context, this, book2, Boolean.valueOf(false), null);
                        }
                    }
                    return;
                }
                view.showToastRes(ResourceIds.String.book_not_in_account, true);
                return;
            }
            view.showToastRes(ResourceIds.String.book_not_in_library, true);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onDelete(int position) {
        selectedPosition = position;
        NotesVO note = this.notes.get(position);
        // Caps the quoted text at 100 characters: a 250-character note shows its first 100, and a
        // 40-character note shows all 40.
        int min = Math.min(100, note.getText().length());
        view.showDeleteConfirm(context.getString(ResourceIds.String.delete_note), context.getString(ResourceIds.String.msg_delete_note, new Object[]{note.getText().substring(0, min)}));
    }

    @Override
    public void onDeleteConfirmed() {
        // The note leaves the in-memory list at once and the database work runs afterwards on the
        // executor, so the rows redraw without waiting for it.
        final NotesVO removed = this.notes.remove(selectedPosition);
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                // Notes flagged shouldSync are deleted outright. Other notes are flagged as
                // deleted and a notes sync is started.
                if (removed.getShouldSync()) {
                    notesDao.deleteById(removed.noteId);
                } else {
                    notesDao.markDeleted2(removed.noteId);
                    SyncWorker.syncNotes(context);
                }
            }
        });
        // Passing the removed position makes the adapter animate only that row away.
        showItems(this.notes, this.selectedPosition);
        updateEmptyState();
    }

    @Override
    public void load() {
        // Loads through a fresh NotesDatabase on this presenter's executor. The results come back
        // on that thread, and onNotesLoaded posts them to the main thread.
        new NotesDatabase(context).loadAll(this.executor, new NotesDatabase.NotesCallback() {
            @Override
            public void onLoaded(List notes) {
                onNotesLoaded(notes);
            }
        });
    }

    @Override
    public void onDownloadFinished(DownloadStatus status) {
        // Reopens the note chosen last; the download status is not examined.
        onOpen(selectedPosition);
    }
}
