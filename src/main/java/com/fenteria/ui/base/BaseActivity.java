/*
 * Base activity that gates toast and progress-dialog feedback on a started flag, lays the window
 * out edge to edge, and obtains a billing handle at creation. onStart sets started and onStop
 * clears it. Every progress call and most toast helpers do nothing while it is false; the
 * exceptions are showToastWithDuration and showToastMessage, which calls it. onCreate requests a
 * push token, fills MyApplication.deviceId once if it is still null, then passes that id to
 * BillingManager.getInstance. Subclasses call setupWindowInsets on their root view so content is
 * padded above the navigation bar and a colored strip sits under the status bar.
 */
package com.fenteria.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenteria.MyApplication;
import com.fenteria.ResourceIds;
import com.fenteria.billing.BillingApi;
import com.fenteria.billing.BillingManager;
import com.fenteria.notifs.PushTokenManager;
import com.fenteria.util.DeviceIdUtils;

public class BaseActivity extends AppCompatActivity implements UiFeedback.FeedbackSink {
  private static final String TAG = "BaseActivity";
  /**
   * Set in onStart and cleared in onStop, so feedback is only shown between those two callbacks.
   */
  protected boolean started;
  /**
   * Holds at most one dialog; showProgress closes any earlier one before creating another, and
   * onDestroy closes whatever is left.
   */
  ProgressDialog progressDialog;
  /**
   * Created on the first inset pass and only resized on later passes, so the strip is added to the
   * content once.
   */
  private View statusBarView;

  private BillingApi billing;
  public BillingApi getBilling() {
    return billing;
  }
  @Override public void showToast(String message, boolean longDuration) {
    if (started) Toast.makeText(this, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }
  public void showShortToast(int messageResId) {
    showToastRes(messageResId, false);
  }
  @Override public void showToastRes(int messageResId, boolean longDuration) {
    if (started) Toast.makeText(this, messageResId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }
  public void showToastText(CharSequence message) {
    // The cast requires a String; any other CharSequence, such as a SpannableString, throws
    // ClassCastException here.
    showToast((String) message, true);
  }
  public void showToastMessage(int resId) {
    showToastWithDuration(resId, Toast.LENGTH_LONG);
  }
  /**
   * Does not check started and always centers the toast with zero offsets.
   */
  public void showToastWithDuration(int resId, int duration) {
    Toast toast = Toast.makeText(this, resId, duration);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public void vibrate() {
    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    // A single 20 ms pulse.
    v.vibrate(20);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets the window draw behind the system bars; views must then be inset through
    // setupWindowInsets to avoid being covered.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    PushTokenManager.getInstance().getToken(getApplicationContext());
    if (MyApplication.deviceId == null) {
      // Computed once per process; later activities find the static value already set and reuse
      // it.
      String deviceId = DeviceIdUtils.getDeviceId(this).toString();
      MyApplication.deviceId = deviceId;
    }
    // Runs after deviceId is filled, so the billing manager receives a non-null id.
    billing = BillingManager.getInstance(getApplicationContext(), MyApplication.deviceId);
  }

  @Override protected void onDestroy() {
    // Dismisses without checking started, unlike dismissProgress, because started is already false
    // after onStop.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onDestroy();
  }

  @Override protected void onStart() {
    super.onStart();
    started = true;
  }

  protected void setupWindowInsets(View view) {
    // The listener runs on every inset dispatch to the view, not only the first.
    ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyWindowInsets(v, insets));
  }

  private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
    // 1. Apply bottom padding to the main content view
    // This makes sure your content is not hidden by the navigation bar.
    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), systemBars.bottom);

    // 2. Handle the status bar background
    if (statusBarView == null) {
      // View doesn't exist yet, so create it and add it to the window
      statusBarView = new View(this);
      // For example, with a 63 px top inset the strip becomes full width and 63 px tall.
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          systemBars.top // Set height to the status bar height
      );
      statusBarView.setLayoutParams(params);
      statusBarView.setBackgroundColor(ContextCompat.getColor(this, ResourceIds.Color2.colorPrimary));

      // Add the view to the activity's content
      addContentView(statusBarView, statusBarView.getLayoutParams());
    } else {
      // View already exists, so just update its height
      // This handles the case where insets change later
      ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
      if (params != null) {
        params.height = systemBars.top;
        statusBarView.setLayoutParams(params);
      }
    }

    // Returning CONSUMED stops these insets from being dispatched further down to the view's
    // children.
    return WindowInsetsCompat.CONSUMED;
  }

  @Override public void showProgressResources(boolean status, int titleResId, int messageResId) {
    showProgress(status, getString(titleResId), getString(messageResId));
  }
  @Override public void showProgressWithResTitle(boolean status, int titleResId, String message) {
    showProgress(status, getString(titleResId), message);
  }
  @Override public void showProgress(boolean status, String title, String message) {
    // Closing first keeps a single tracked dialog; with status false the call only closes.
    dismissProgress();
    if (status) {
      if (started) {
        // Indeterminate and cancelable, so the user can dismiss it with back; the field keeps its
        // reference until the next dismissal.
        progressDialog = ProgressDialog.show(this, title, message, true, true);
      }
    }
  }
  @Override public void hideProgress() {
    dismissProgress();
  }
  @Override protected void onStop() {
    super.onStop();
    started = false;
  }
  private void dismissProgress() {
    // While stopped, the dialog and its reference are left in place until a later call or
    // onDestroy.
    if (progressDialog != null && started) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
  @Override
  public void showToastWithGravity(int messageResId, boolean longMessage, int gravity) {
    if (started) {
      Toast toast = Toast.makeText(BaseActivity.this, messageResId, longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
      // Applies the caller's gravity with zero x and y offsets.
      toast.setGravity(gravity, 0, 0);
      toast.show();
    }
  }
}
