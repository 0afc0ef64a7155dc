// Stand-in for Google Play Billing, written for this project (not the original code): no store is reached; it answers unpaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A purchase the account owns. Only this package makes them: a purchase flow in paid mode, or
 * test code planting one (see BillingClient.ownedPurchases).
 */
public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private static int orderCount;

    final String productType;
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final String packageName;
    private final long purchaseTime = System.currentTimeMillis();
    private final AccountIdentifiers accountIdentifiers;
    boolean acknowledged;

    Purchase(String productType, String productId, String obfuscatedAccountId, String packageName) {
        this(productType, productId, obfuscatedAccountId, packageName, UUID.randomUUID().toString());
    }

    /** A purchase whose token is already known (recorded by the app's server when it was bought). */
    Purchase(String productType, String productId, String obfuscatedAccountId, String packageName, String purchaseToken) {
        this.purchaseToken = purchaseToken;
        this.productType = productType;
        this.productId = productId;
        this.accountIdentifiers = obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
        this.packageName = packageName;
        this.orderId = "GPA.STANDIN-" + (++orderCount);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** Purchases made through BillingFlowParams carry no developer payload. */
    public String getDeveloperPayload() {
        return "";
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }
}
