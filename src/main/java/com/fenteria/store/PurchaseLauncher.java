/*
 * Starts a purchase of a store book from an activity through the given billing API.
 */
package com.fenteria.store;

import android.app.Activity;

import com.fenteria.StoreBook;
import com.fenteria.billing.BillingApi;

public interface PurchaseLauncher {
    public void launch(StoreBook storeBook, Activity activity, BillingApi billingHelper);
}
