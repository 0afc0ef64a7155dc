/*
 * Holds the product details and purchases gathered by BillingManager in two maps keyed by sku. A
 * later entry for the same sku replaces the earlier one. The maps are package-visible, so
 * BillingManager writes skuDetailsMap directly.
 */
package com.fenteria.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the user's purchases and the details of the SKUs that can be bought.
 */
public class Inventory {
    Map<String, SkuInfo> skuDetailsMap = new HashMap<>();
    Map<String, PurchaseRecord> purchaseMap = new HashMap<>();

    Inventory() {
    }

    void addPurchase(PurchaseRecord purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuInfo skuDetails) {
        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * An sku that is not present is a no-op.
     */
    public void removePurchase(String sku) {
        if (purchaseMap.containsKey(sku))
            purchaseMap.remove(sku);
    }

    List<String> getPurchasedSkus() {
        // Returns a copy, so changing the list leaves the map unchanged.
        return new ArrayList<>(purchaseMap.keySet());
    }

    List<String> getSkusOfType(String type) {
        List<String> result = new ArrayList<>();
        for (PurchaseRecord purchase : purchaseMap.values()) {
            // Exact string match against each purchase's item type; a purchase whose item type is
            // null makes equals throw NullPointerException.
            if (purchase.getItemType().equals(type))
                result.add(purchase.getSku());
        }
        return result;
    }

    List<PurchaseRecord> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    public PurchaseRecord getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public SkuInfo getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public int getSkuDetailsCount() {
        return skuDetailsMap.size();
    }

    public int getPurchaseCount() {
        return purchaseMap.size();
    }
}
