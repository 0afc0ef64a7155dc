package com.fenteria.billing;

import java.util.List;

/**
 * Interfaces with the client so that it can respond to what is asked
 */
public interface BillingListeners {

    interface PurchaseListener {
        void onPurchaseFinished(PurchaseRecord purchase, BillingResponse result);

        void onItemAlreadyOwned();

        void onPurchaseError(BillingResponse result);
    }

    interface PurchasesListener{
        void onPurchasesQueried(List<PurchaseRecord> purchases);
        void onPurchasesQueryFail();
    }

    interface InventoryListener {
        void onInventoryQueried(Inventory inventory,
                               BillingResponse result);
    }
}
