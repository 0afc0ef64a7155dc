/*
 * Mutable record of one purchase, filled field by field by BillingClientHelper.convertPurchase and
 * read through getters by billing clients and the backend cache. Its fields are package-visible
 * and have no validation.
 */
package com.fenteria.billing;

/**
 * Information about a completed purchase with dev payload, etc.
 */
public class PurchaseRecord {

    /**
     * The item type given to the last purchase launch, not one read from the purchase itself.
     */
    String itemType;
    String orderId;
    String packageName;
    String sku;
    long purchaseTime;
    /**
     * The library's purchase state number; successful paths only pass purchases in the purchased
     * state.
     */
    int purchaseState;
    String developerPayload;
    /**
     * Token used to consume or acknowledge the purchase.
     */
    String purchaseToken;

    /**
     * Formatted display price and currency code taken from cached product details; both stay null
     * when the details were not cached.
     */
    String price;
    String currencyCode;
    double priceAmount;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

    public double getPriceAmount() {
        return priceAmount;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {

        return sku;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmount(double priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    /**
     * Leaves out the purchase token and the developer payload.
     */
    @Override
    public String toString() {
        return "Purchase{" +
                "itemType='" + itemType + '\'' +
                ", orderId='" + orderId + '\'' +
                ", pkgName='" + packageName + '\'' +
                ", sku='" + sku + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseState=" + purchaseState +
                ", price='" + price + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", priceAmount=" + priceAmount +
                '}';
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
