/*
 * Keeps one shared BillingManager that turns client requests into calls on BillingClientHelper and
 * turns the helper's callbacks back into BillingListeners events. queryInventory resets the
 * counters and requests details for each non-empty list. Each details answer raises
 * inventoryQueryCount, and once it reaches expectedQueryCount, purchases of both types are
 * queried. Each purchases answer raises purchaseQueryCount and, once complete, hands the shared
 * Inventory to the listener. The Inventory and the backend cache only gain entries here.
 */
package com.fenteria.billing;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.analytics.CrashReporter;
import com.fenteria.backend.BackendClient;

/**
 * Keeps purchase data, takes the client's requests and dispatches the results to callbacks.
 */
public class BillingManager implements BillingApi, BillingCommands.BillingCommandTarget, ResponseCallbacks.PurchaseCallback, ResponseCallbacks.InventoryCallback, ResponseCallbacks.PurchasesCallback {

    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Created lazily by getInstance, and later context and userid arguments are ignored while it
     * exists. dispose clears it, so the next getInstance builds a new helper and connection.
     */
    private static BillingManager instance;

    /**
     * One object for the manager's lifetime; each query adds to it and nothing here removes
     * entries.
     */
    private final Inventory inventory = new Inventory();

    // Helper allows contacting the google billing library.
    private BillingHelper billingHelper;

    private BillingListeners.PurchaseListener purchaseListener;
    private BillingListeners.InventoryListener inventoryListener;
    private BillingListeners.PurchasesListener purchasesListener;

    /**
     * Number of details answers, and of purchases answers, that must arrive before the listener is
     * notified; set by resetQueryCounts.
     */
    private int expectedQueryCount;
    private int inventoryQueryCount;
    private int purchaseQueryCount;

    private BillingManager(){
    }

    public static BillingManager getInstance(Context context, String userid){
        if(instance == null){
            instance = new BillingManager(context, userid);
        }
        return instance;
    }

    private boolean isInventoryComplete() {
        return inventoryQueryCount >= expectedQueryCount;
    }

    private boolean isPurchaseComplete() {
        return purchaseQueryCount >= expectedQueryCount;
    }

    private BillingManager(Context context, String userid){
        billingHelper = new BillingClientHelper(context, userid, this);
    }

    private void notifyPurchaseError(PurchaseRecord purchase, int errorCode) {
        if(purchaseListener != null){
            purchaseListener.onPurchaseError(new BillingResponse(errorCode));
        }
    }

    private void queryInventoryForType(List<String> skuList, String type) {
        billingHelper.querySkuDetails(skuList, type);
    }

    // Queries the purchases of both product types.
    private void queryAllInventory() {
        queryType(ProductTypes.TYPE_INAPP);
        queryType(ProductTypes.TYPE_SUBS);
    }

    private void queryType(String type) {
        queryPurchases(type);
    }

    private void cachePurchase(PurchaseRecord purchase) {
        if(purchase != null) {
            BackendClient.bookInfoCache.put(purchase.getSku().toLowerCase(), purchase);
        }
    }

    /**
     * For example, ["a"] and [] count the empty list as null, so one answer is expected, while two
     * non-empty lists expect two. When both are null or empty, neither branch runs and the
     * previous expectation stays.
     */
    private void resetQueryCounts(List<String> skuList, List<String> subList) {
        inventoryQueryCount = 0;
        purchaseQueryCount = 0;

        // An empty list is not queried (queryInventory), so it is not waited for either.
        if(skuList != null && skuList.isEmpty()) skuList = null;
        if(subList != null && subList.isEmpty()) subList = null;

        if(skuList != null && subList != null){
            expectedQueryCount = 2;
        }
        else if(skuList != null ^ subList != null){
            expectedQueryCount = 1;
        }
    }

    @Override
    public void onPurchasesQueryFail() {
        CrashReporter.logMessage("BHI onPurchasesQueryFail");
    }

    @Override
    public void onPurchasesQueried(List<PurchaseRecord> purchaseList) {

        // Counted even for a null list, so an empty answer still moves toward completion.
        purchaseQueryCount++;

        if(purchaseList != null){
            for (PurchaseRecord record : purchaseList) {
                // Backend cache keys are lowercased skus, while the Inventory keys below keep the
                // sku as given.
                cachePurchase(record);
            }

            for (PurchaseRecord record : purchaseList) {
                inventory.addPurchase(record);
            }
        }

        // With two expected answers from queryAllInventory, the first answer gives count 1 and
        // waits, and the second gives count 2 and notifies with OK.
        if(inventoryListener != null && isPurchaseComplete()){
            inventoryListener.onInventoryQueried(inventory, new BillingResponse());
        }
    }

    @Override
    public void onPurchaseSucceeded(PurchaseRecord purchase) {
        // Cached before the listener runs, so the listener already finds the purchase in the
        // backend cache.
        cachePurchase(purchase);
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(purchase, new BillingResponse());
        }
    }

    @Override
    public void onPurchaseFailed(PurchaseRecord purchase, int errorCode) {
        // Only the code is forwarded; the purchase record is dropped.
        notifyPurchaseError(purchase, errorCode);
    }

    @Override
    public void onUserCancelled() {
        notifyPurchaseError(null, BillingResponse.ResponseCodes.USER_CANCELED);
    }

    @Override
    public void onItemAlreadyOwned() {
        if(purchaseListener != null){
            purchaseListener.onItemAlreadyOwned();
        }
    }

    @Override
    public void onItemUnavailable() {
        notifyPurchaseError(null, BillingResponse.ResponseCodes.ITEM_UNAVAILABLE);
    }

    @Override
    public void onInventoryQueryFail(int errorCode) {
        // Purchases are still queried when the sku details query failed.
        queryAllInventory();
        // The failed query still counts as finished.
        inventoryQueryCount++;
        // The listener receives ERROR here at once. The purchase queries started above answer
        // later through onPurchasesQueried and can notify the listener again with OK.
        if(inventoryListener != null && isInventoryComplete()) {
            CrashReporter.logMessage("BHI inventory query fail, code: " + errorCode);
            inventoryListener.onInventoryQueried(inventory, new BillingResponse(BillingResponse.ResponseCodes.ERROR));
        }
    }

    @Override
    public void onSkuDetailsQueried(List<SkuInfo> skuInfoList){

        inventoryQueryCount++;

        if(skuInfoList != null) {
            for (SkuInfo skuInfo : skuInfoList) {
                inventory.skuDetailsMap.put(skuInfo.getSku(), skuInfo);
            }
        }

        // Purchases are queried only once every expected details answer has arrived and a listener
        // exists.
        if(inventoryListener != null && isInventoryComplete()){
            queryAllInventory();
        }
        else{
            CrashReporter.logMessage("onInventoryQueried not notifying client, waiting for more. Actual count " + inventoryQueryCount + " expected: " + expectedQueryCount);
        }
    }

    @Override
    public void queryPurchases(String type) {
        billingHelper.queryPurchases(type, this);
    }

    @Override
    public void queryInventory(List<String> skuList, List<String> subscriptionSkuList, BillingListeners.InventoryListener listener) {
        // The listener is replaced and the counters are reset before any request goes out, so
        // answers never meet stale counts.
        inventoryListener = listener;

        resetQueryCounts(skuList, subscriptionSkuList);

        if(skuList != null && skuList.size() > 0) {
            queryInventoryForType(skuList, ProductTypes.TYPE_INAPP);
        }
        if(subscriptionSkuList != null && subscriptionSkuList.size() > 0) {
            queryInventoryForType(subscriptionSkuList, ProductTypes.TYPE_SUBS);
        }
    }

    @Override
    public void launchPurchaseFlow(String skuId, String itemType, String payload, boolean consume, BillingListeners.PurchaseListener listener, Activity activity) {
        // Each launch replaces the listener, so only the latest caller hears purchase results.
        purchaseListener = listener;
        billingHelper.launchPurchase(skuId, itemType, payload, this, consume, activity);
    }

    @Override
    public void dispose() {
        billingHelper.endConnection();
        // The connection ends before the singleton reference is cleared; a later getInstance
        // starts a fresh connection.
        instance = null;
    }
}
