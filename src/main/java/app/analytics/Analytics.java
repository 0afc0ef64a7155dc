/*
 * Turns app events into Firebase Analytics calls. logEvent copies a loose parameter map into a
 * Bundle, and logPurchase builds the standard purchase event around a single item. The two setters
 * attach a user id or a user property. Every method gets the FirebaseAnalytics instance through
 * getFirebase on each call, so no instance is cached here.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
  private static final String TAG = "b";

  /**
   * Log event with simple key/value pairs; values other than String, Integer and Boolean are logged as text.
   */
  public static void logEvent(Context context, String eventName, HashMap<String, Object> params) {
    // A null context ends the call before anything is logged, while a null params map still logs
    // the event with an empty bundle.
    if (context == null) return;

    Bundle bundle = new Bundle();
    if (params != null) {
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        Object obj = entry.getValue();
        // Null values are skipped, so their key is absent from the bundle rather than sent empty.
        if (obj != null) {
          String key = entry.getKey();
          if (obj instanceof String) {
            bundle.putString(key, (String) obj);
          } else if (obj instanceof Integer) {
            bundle.putInt(key, (Integer) obj);
          } else if (obj instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) obj);
          } else {
            // Any other type goes through String.valueOf: a Long 5 becomes "5", a Double 2.5
            // becomes "2.5", and an enum becomes its constant name.
            bundle.putString(key, String.valueOf(obj));
          }
        }
      }
    }

    getFirebase(context).logEvent(eventName, bundle);
  }

  private static FirebaseAnalytics getFirebase(Context context) {
    return FirebaseAnalytics.getInstance(context);
  }

  public static void logPurchase(Context context, String bookId, String orderId, String currency, double price) {
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
    params.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store");
    params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
    params.putDouble(FirebaseAnalytics.Param.VALUE, price);

    Bundle item = new Bundle();
    item.putString(FirebaseAnalytics.Param.ITEM_ID, bookId);
    item.putString(FirebaseAnalytics.Param.ITEM_NAME, bookId);
    item.putDouble(FirebaseAnalytics.Param.PRICE, price);

    // The item is copied before quantity is added, so the ITEMS entry carries id, name, price and
    // a quantity of 1 while item itself stays unchanged.
    Bundle itemWithQuantity = new Bundle(item);
    itemWithQuantity.putLong("quantity", 1);

    params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[] { itemWithQuantity });
    getFirebase(context).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
  }

  public static void setUserId(Context context, String userId) {
    if (userId == null || context == null) return;
    getFirebase(context).setUserId(userId);
  }

  public static void setUserProperty(Context context, String key, String value) {
    if (key == null || value == null) return;
    getFirebase(context).setUserProperty(key, value);
  }
}
