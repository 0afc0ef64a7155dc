/*
 * Launch screen that starts a login and then routes the user to their last book or to the library,
 * without setting a layout of its own. onCreate starts a backend login with this activity as the
 * auth listener and asks the presenter for the last book. The LastBookView callbacks showLastBook
 * and showNoLastBook each open the next screen on the UI thread and finish this one.
 * showSignInPrompt opens the login screen; cancelling it finishes this activity, while any other
 * result reloads the last book.
 */
package com.fenteria.ui.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenteria.backend.BackendClient;
import com.fenteria.login.LoginActivity;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.BookActivity;

import app.analytics.AnalyticsEvents;

public class StartActivity extends AppCompatActivity implements LastBookContract.LastBookView, BackendClient.AuthRequiredListener {

  private static final String TAG = "StartActivity";
  private static final int REQUEST_LIBRARY = 1;
  private static final int REQUEST_LOGIN = 2;
  /**
   * Built at construction, before onCreate, with this activity as its view.
   */
  LastBookContract.LastBookPresenter presenter = new LastBookPresenterImpl(this);

  @Override public void showNoLastBook() {
    // runOnUiThread allows this callback to arrive from a background thread.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        Intent intent = new Intent(StartActivity.this, LibraryActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }

  /**
   * Empty, so an auth-required notice has no effect on this screen.
   */
  @Override public void onAuthRequired() {}

  @Override public void showLastBook(LocalBook localBook) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        BookActivity.startBookActivity(StartActivity.this, localBook, AnalyticsEvents.BookOpenedEvents.OpenSource.AUTO, REQUEST_LIBRARY);
        finish();
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a cancelled login ends the start screen; any other request code or result, including a
    // successful login, reloads the last book.
    if (requestCode == REQUEST_LOGIN && resultCode == RESULT_CANCELED) {
      finish();
    } else {
      presenter.loadLastBook(getApplicationContext());
    }
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BackendClient.login(this, true, this);
    presenter.loadLastBook(getApplicationContext());
  }

  @Override public void showSignInPrompt() {
    startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
  }
}
