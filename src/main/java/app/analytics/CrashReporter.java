/*
 * Forwards each call to the FirebaseCrashlytics singleton, fetched fresh every time.
 * disableCollection switches crash collection off, and setUserId ignores a null id instead of
 * passing it on.
 */
package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {
  public static void disableCollection() {
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
  }

  public static void recordException(Throwable throwable) {
    FirebaseCrashlytics.getInstance().recordException(throwable);
  }

  public static void logMessage(String msg) {
    FirebaseCrashlytics.getInstance().log(msg);
  }

  public static void setUserId(String memberId) {
    if (memberId == null) return;
    FirebaseCrashlytics.getInstance().setUserId(memberId);
  }
}
