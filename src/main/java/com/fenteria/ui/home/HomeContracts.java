/*
 * Pairs the home screen's presenter and view contracts. The presenter receives lifecycle callbacks
 * plus user actions such as avatar choice, sign-in and sign-out, notification and book opening,
 * and tab selection. The view extends FeedbackSink and adds list, notification, progress, loading,
 * empty-state and message display.
 */
package com.fenteria.ui.home;

import android.content.Context;
import android.net.Uri;

import com.fenteria.backend.domain.UserNotification;
import com.fenteria.ui.base.UiFeedback;

import java.util.List;

import app.analytics.AnalyticsEvents;

public interface HomeContracts {
  /**
   * Extending AppLifecycle means implementations also receive the context, activity and ready
   * callbacks.
   */
  interface HomePresenter extends UiFeedback.AppLifecycle {
    void onAvatarSelected(Uri uri);
    void setLoading(boolean value);
    void openNotification(Context context, int messageId);

    void onSignOutRequested();

    void onLoginRequested();

    void openLibraryBook(LibraryActivity libraryActivity, String offlineStudyId);

    void showBookDetails(AnalyticsEvents.NewsletterEvents.NewsletterSource source);

    void selectTab(int bottomNavigationId);
  }

  /**
   * Extending FeedbackSink means any implementation must also supply toast and progress methods; a
   * BaseActivity or BaseFragment subclass inherits them.
   */
  interface HomeView extends UiFeedback.FeedbackSink {
    public void clearList();
    public void showBooks(com.fenteria.ui.home.HomePresenter.IconStyle value);
    public void showNotifications(List<UserNotification> notifications);
    /**
     * Offers the newsletter: the prompt's title and message string ids.
     */
    public void updateProgress(int completedCount, int totalLessons);
    public void showInfo(String message);
    public void showError(String string);
    public void showLoading();
    public void hideLoading();
    public void showEmptyState();
    public void hideEmptyState();
    public void setRefreshing(boolean value);
    public void showMessage(boolean avatarState, String title, String message, int imageId);
  }
}
