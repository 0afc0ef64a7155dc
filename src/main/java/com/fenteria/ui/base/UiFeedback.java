/*
 * Groups two callback contracts: FeedbackSink for toasts and progress dialogs, implemented by
 * BaseActivity and BaseFragment, and AppLifecycle for objects told about their context, their
 * activity and readiness.
 */
package com.fenteria.ui.base;

import android.app.Activity;
import android.content.Context;

public interface UiFeedback {
  interface FeedbackSink {
    void showToastRes(int messageResId, boolean longMessage);

    void showToast(String message, boolean longMessage);

    void showToastWithGravity(int messageResId, boolean longMessage, int gravity);

    /**
     * In BaseActivity, status true replaces any shown dialog and false only closes it.
     */
    void showProgress(boolean status, String title, String message);
    void showProgressResources(boolean status, int title, int message);
    void showProgressWithResTitle(boolean status, int titleResId, String message);
    void hideProgress();
  }

  interface AppLifecycle {
    public void onContextAttached(Context context);

    public void onActivityAttached(Activity activity);

    public void onReady();

  }
}
