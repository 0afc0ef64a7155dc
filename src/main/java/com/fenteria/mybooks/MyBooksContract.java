/*
 * Defines the contract for the books screen. The presenter receives user actions and data changes:
 * selection, edit mode, deletion, sync toggles and opening a book. The view side shows books,
 * chapters, messages, dialogs, loading state and the last sync time. Both sides pass books as
 * Book2 lists.
 */
package com.fenteria.mybooks;

import com.fenteria.book.Book2;

import java.util.ArrayList;
import java.util.List;

public interface MyBooksContract {
    interface MyBooksPresenter {
        void onNoBooks();

        /**
         * Takes the selected titles as an ArrayList rather than a List.
         */
        void onTitlesSelected(ArrayList<String> selected);

        void onFoldersUpdated();

        void refresh();

        void setEditMode(boolean editMode);

        void onItemChanged(int position, boolean checked);

        void onDeleteRequested();

        /**
         * Receives the same List<Book2> type that MyBooksView.showBooks displays.
         */
        void onBooksUpdated(List<Book2> books);

        void onSyncChanged(boolean sync);

        void onProductSelected(String productId);

        void onBookOpened(String productId);

        void onPositionSelected(int position);
    }

    interface MyBooksView {
        void showError(String message);
        void showLoading();
        void hideLoading();
        void showEmpty();
        void showTitle(String title);
        void showSubtitle(String subtitle);
        void showChapters(List<String> chapters);
        void showMessage(String message);
        void showBookDetails(Book2 book);

        void showDialog(String title, String message);

        /**
         * The last sync time is passed as a long.
         */
        void showLastSyncTime(long lastSyncedAt);

        void showBooks(List<Book2> books);

        void showBookFile(String productId, String bookFile);
    }
}
