/*
 * Exposes the book list as LiveData whose source follows the chosen sort order. setSortBy pushes a
 * value into sortBy, and switchMap re-subscribes books to either the recent-books query or the
 * all-books query. The recent query is built once in the constructor and reused. getBooks emits
 * nothing until setSortBy is first called.
 */
package com.fenteria.book;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.fenteria.mybooks.SortDialogFragment;

import java.util.List;

public class BookListViewModel extends AndroidViewModel {
    private final LiveData<List<Book2>> books;
    private BookDatabase database;
    private final LiveData<List<Book2>> recentBooks;
    private final MutableLiveData<SortDialogFragment.SortOrder> sortBy = new MutableLiveData<>();

    public BookListViewModel(@NonNull Application application) {
        super(application);

        database = BookDatabase.getInstance(application);

        recentBooks = database.getBookDao().observeRecentBooks();

        books = Transformations.switchMap(sortBy, s -> selectBooks(s));
    }

    /**
     * RECENT_TOP reuses the one recent query; any other order, null included, gets a fresh
     * all-books query from the DAO.
     */
    private LiveData selectBooks(SortDialogFragment.SortOrder s) {
        if(s == SortDialogFragment.SortOrder.RECENT_TOP )
            return recentBooks;
        return database.getBookDao().observeAllBooks();
    }

    public LiveData<List<Book2>> getBooks() {
        return books;
    }
    public void setSortBy(SortDialogFragment.SortOrder sortBy) {
        this.sortBy.setValue(sortBy);
    }
}
