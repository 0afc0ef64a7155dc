/*
 * Loads the last-opened book for the view when the user is logged in or skipped login, otherwise
 * shows the sign-in prompt. The lookup and both view callbacks run on a newly started thread, so
 * the view must move to the UI thread itself; a missing stored id or missing database row both end
 * in showNoLastBook.
 */
package com.fenteria.ui.home;

import android.content.Context;

import com.fenteria.login.LoginPreferences;
import com.fenteria.mybooks.LocalBook;

public class LastBookPresenterImpl implements LastBookContract.LastBookPresenter {

    private final LastBookContract.LastBookView view;

    public LastBookPresenterImpl(LastBookContract.LastBookView view) {
        this.view = view;
    }

    @Override
    public void loadLastBook(Context context) {
        if (LoginPreferences.isLoggedIn(context) || LoginPreferences.isLoggedInSkipped(context)) {
            new Thread() {
                @Override
                public void run() {
                    LocalBook localBook =  RecentBookStore.getLastBook(context);
                    if (localBook != null)
                        view.showLastBook(localBook);
                    else
                        view.showNoLastBook();
                }
            }.start();
        } else {
            view.showSignInPrompt();
        }
    }
}
