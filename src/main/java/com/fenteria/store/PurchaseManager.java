/*
 * Starts a billing purchase for one store book and turns the billing results into PurchaseCallback
 * calls. launch stores the book in currentBook and hands a new listener to BillingApi. That
 * listener reads currentBook back when the flow ends, so a later launch replaces the book seen by
 * an earlier flow. On a successful purchase the sku is added to the shared StoreCache purchases
 * map, the callback is notified, and the purchase is then registered with the backend.
 */
package com.fenteria.store;

import android.app.Activity;

import app.analytics.CrashReporter;
import com.fenteria.StoreBook;
import com.fenteria.backend.BackendClient;
import com.fenteria.billing.BillingApi;
import com.fenteria.billing.BillingListeners;
import com.fenteria.billing.BillingResponse;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.util.AppUtils;

import java.util.HashMap;

public class PurchaseManager implements PurchaseLauncher {

    private static final String TAG = "g";

    private final PurchaseCallback listener;

    private StoreBook currentBook;


    public PurchaseManager(PurchaseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void launch(StoreBook bookVO, Activity activity, BillingApi billingHelper) {
        this.currentBook = bookVO;
        // A book whose publisher AppUtils.isChessPublisher accepts is bought as "subs"; every
        // other book is bought as "inapp".
        String type = AppUtils.isChessPublisher(bookVO.publisher) ? "subs"
                : "inapp";
        PurchaseBillingListener listener = new PurchaseBillingListener(this);
    billingHelper.launchPurchaseFlow(bookVO.productId.toLowerCase(), type, null, false, listener, activity);
    }

    void onPurchaseDone(boolean sample, StoreBook storeBookVO, PurchaseRecord purchase) {
        listener.onPurchaseSuccess(storeBookVO, sample, purchase);
        CrashReporter.logMessage("PM onPurchaseDone: " + storeBookVO.productId);
    }

    private static class PurchaseBillingListener implements BillingListeners.PurchaseListener {

        private final PurchaseManager manager;

        public PurchaseBillingListener(PurchaseManager manager) {
            this.manager = manager;
        }

        // returns true when the purchase flow must stop here
        private boolean handleResult(BillingResponse billingResponse) {
            int responseCode = billingResponse.getResponseCode();
            if (billingResponse.isError()) {
                // Code 1 is neither reported to the callback nor recorded. Every other error code
                // goes to both.
                if (responseCode != 1) {
                    manager.listener.onPurchaseError(billingResponse.getResponseCode());
                    CrashReporter.recordException(new StoreException("response: " + responseCode));
                }
                // An error with code 7 returns false, so onPurchaseFinished goes on as if it had
                // succeeded. For example, code 7 with a non-null purchase records the sku and
                // reports success. Any other error stops the flow.
                if (responseCode == 7) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPurchaseFinished(PurchaseRecord purchase, BillingResponse billingResponse) {
            if (handleResult(billingResponse)) return;
            if (purchase != null) {
                // initialize a map of purchased ids, not the product details
                String id = purchase.getSku();
                // purchases starts out null in StoreCache, so the first purchase creates it.
                if (StoreCache.getInstance().purchases == null) {
                    StoreCache.getInstance().purchases = new HashMap<>();
                }
                if (id != null) {
                    // The value is an empty string; only the presence of the key matters, for
                    // example to hasPurchases.
                    StoreCache.getInstance().purchases.put(id, "");
                }
                // Success is reported before the price is set and before backend registration.
                // sample is always false on this path.
                manager.onPurchaseDone(false, manager.currentBook, purchase);
                // The current book's description is stored as the price, or "0" when no book is
                // remembered.
                purchase.setPrice(manager.currentBook != null ? manager.currentBook.description : "0");
                BackendClient.registerPurchase(purchase);
            } else {
                manager.listener.onPurchaseError(billingResponse.getResponseCode());
                CrashReporter.recordException(new StoreException("null purchase"));
            }
        }

        @Override
        public void onItemAlreadyOwned() {
            // An item that is already owned is reported as a success with a null purchase record.
            manager.onPurchaseDone(false, manager.currentBook, null);
        }

        @Override
        public void onPurchaseError(BillingResponse billingResponse) {
            // The result is ignored because there is no further flow to stop here.
            handleResult(billingResponse);
        }
    }

}
