/*
 * Declares integer kinds for in-app, subscription and none. It also declares a target interface
 * with the same three request methods as BillingApi minus dispose, which BillingManager implements
 * next to BillingApi.
 */
package com.fenteria.billing;

import android.app.Activity;

import java.util.List;

public interface BillingCommands {
    int KIND_IN_APP = 0;
    int KIND_SUBSCRIPTION = 1;
    int KIND_NONE = 2;

    interface BillingCommandTarget {

        void queryPurchases(String type);

        void queryInventory(List<String> skuList, List<String> subscriptionSkuList, BillingListeners.InventoryListener listener);

        void launchPurchaseFlow(String skuId, String itemType, String payload, boolean consume, BillingListeners.PurchaseListener listener, Activity activity);
    }
}
