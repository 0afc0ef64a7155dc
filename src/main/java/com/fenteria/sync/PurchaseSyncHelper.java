/*
 * Static helpers for restoring purchases: they find cached books that the server's purchase list
 * lacks, send them to the backend, and keep a restored flag in default shared preferences.
 */
package com.fenteria.sync;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Purchase;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseSyncHelper {
    private static final String TAG = "l";
    private static final String RESTORED_PURCHASES_KEY = "re_lo_pu";

    /**
     * Returns null when BackendClient.accountState is null. Otherwise it returns each
     * bookInfoCache record whose product id has no case-insensitive match in purchaseList and for
     * which AppUtils.isChessPubProduct, given the lowercased id, returns false; a null
     * purchaseList matches nothing. Example: keys A1 and B2 with a purchase a1 give only B2's
     * record.
     */
    public static List<PurchaseRecord> getUnsyncedProducts(List<Purchase> purchaseList) {
        if (BackendClient.accountState != null) {
            List<PurchaseRecord> booksToSync = new ArrayList<>();
            for (String productId : BackendClient.bookInfoCache.keySet()) {
                if (!containsProduct(productId, purchaseList)) {
                    if (!AppUtils.isChessPubProduct(productId.toLowerCase())) {
                        booksToSync.add(BackendClient.bookInfoCache.get(productId));
                    }
                }
            }
            return booksToSync;
        } else {
            return null;
        }
    }

    public static boolean isPurchasesRestored(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RESTORED_PURCHASES_KEY, false);
    }

    private static boolean containsProduct(String productId, Iterable<? extends Purchase> purchaseList) {
        if (purchaseList != null) {
            for (Purchase rec: purchaseList) {
                if (productId.equalsIgnoreCase(rec.getProductId())) {
                    return true;
                }
            }

        }

        return false;
    }

    public static void uploadPurchasedBooks(List<PurchaseRecord> unsyncedProducts) {
        if (unsyncedProducts.size() > 0) {
            BackendClient.registerPurchases(unsyncedProducts);
        }
    }

    /**
     * apply writes to disk in the background, while later reads in this process already see the
     * new value.
     */
    public static void setPurchasesRestored(Context applicationContext, boolean val) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean(RESTORED_PURCHASES_KEY, val).apply();
    }
}
