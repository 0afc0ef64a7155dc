/*
 * Callback for a book list load: a start signal, then the books with a cache flag and a timestamp.
 */
package com.fenteria.store;

import com.fenteria.backend.domain.Book;

import java.util.List;

public interface BookListCallback {
    void onLoadStarted();
    void onBooksLoaded(List<Book> books, boolean fromCache, long timestamp);
}
