package com.fenteria.billing;

import android.app.Activity;

import java.util.List;

/**
 * Public interface to billing client which allows calling requests and receives responses through callback interfaces
 */
public interface BillingApi {
    void queryPurchases(String type);

    void queryInventory(List<String> skuList, List<String> subscriptionSkuList, BillingListeners.InventoryListener listener);

    void launchPurchaseFlow(String skuId, String itemType, String payload, boolean consume, BillingListeners.PurchaseListener listener, Activity activity);

    void dispose();
}
