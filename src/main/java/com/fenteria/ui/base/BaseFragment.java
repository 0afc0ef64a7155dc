/*
 * Fragment base that forwards every FeedbackSink call to its host BaseActivity, so fragments share
 * the activity's single progress dialog and its started checks. Calls made while the fragment has
 * no activity are dropped silently.
 */
package com.fenteria.ui.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements UiFeedback.FeedbackSink {
  @Override public void showToast(String message, boolean longMessage) {
    if (getBaseActivity() != null) {
      getBaseActivity().showToast(message, longMessage);
    }
  }

  @Override public void showProgressResources(boolean status, int title, int message) {
    if (getBaseActivity() != null) {
      getBaseActivity().showProgressResources(status, title, message);
    }
  }

  @Override public void hideProgress() {
    if (getBaseActivity() != null) {
      getBaseActivity().hideProgress();
    }
  }

  @Override public void showProgress(boolean status, String title, String message) {
    if (getBaseActivity() != null) {
      getBaseActivity().showProgress(status, title, message);
    }
  }

  @Override public void showToastRes(int messageResId, boolean longMessage) {
    if (getBaseActivity() != null) {
      getBaseActivity().showToastRes(messageResId, longMessage);
    }
  }

  @Override public void showProgressWithResTitle(boolean status, int titleResId, String message) {
    if (getBaseActivity() != null) {
      getBaseActivity().showProgressWithResTitle(status, titleResId, message);
    }
  }

  @Override public void showToastWithGravity(int messageResId, boolean longMessage, int gravity) {
    if (getBaseActivity() != null) {
      getBaseActivity().showToastWithGravity(messageResId, longMessage, gravity);
    }
  }

  BaseActivity getBaseActivity() {
    // Returns null when detached; attaching to an activity that is not a BaseActivity makes this
    // cast throw ClassCastException.
    return (BaseActivity) getActivity();
  }
}
