/*
 * Callbacks through which BillingClientHelper returns results to BillingManager, which implements
 * all three. Each call comes from an asynchronous billing library listener.
 */
package com.fenteria.billing;

import java.util.List;

public interface ResponseCallbacks {

    interface InventoryCallback {
        void onInventoryQueryFail(int errorCode);
        void onSkuDetailsQueried(List<SkuInfo> skuInfoList);
    }

    interface PurchasesCallback {
        void onPurchasesQueryFail();
        void onPurchasesQueried(List<PurchaseRecord> purchaseList);
    }

    interface PurchaseCallback {

        void onPurchaseSucceeded(PurchaseRecord purchase);

        void onPurchaseFailed(PurchaseRecord purchase, int errorCode);
        /**
         * Raised when a flow cannot start because no product details exist for the requested
         * product.
         */
        void onItemUnavailable();

        void onUserCancelled();

        void onItemAlreadyOwned();
    }
}
