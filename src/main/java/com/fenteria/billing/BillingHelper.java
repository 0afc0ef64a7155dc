package com.fenteria.billing;

import android.app.Activity;

import java.util.List;

/**
 * Wraps the billing implementation used to query products and purchases and to launch purchases.
 */
public interface BillingHelper {
    void queryPurchases(String type, ResponseCallbacks.PurchasesCallback listener);

    void launchPurchase(String skuId, String itemType, String payload, ResponseCallbacks.PurchaseCallback listener, boolean consume, Activity activity);

    void querySkuDetails(List<String> skuList, String type);

    void consume(PurchaseRecord purchase);

    void endConnection();
}
