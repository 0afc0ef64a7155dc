/*
 * View and presenter contract for the last-opened book, where loading ends in exactly one of three
 * view outcomes.
 */
package com.fenteria.ui.home;

import android.content.Context;

import com.fenteria.mybooks.LocalBook;

public interface LastBookContract {
    interface LastBookView {
        void showSignInPrompt();
        void showLastBook(LocalBook book);
        void showNoLastBook();
    }

    interface LastBookPresenter {
        void loadLastBook(Context context);
    }
}
