package com.android.billingclient.api;

/**
 * Test-side switch of the Play Billing stand-in (stubs/billing): its account state is
 * package-private there, so only test code, through this class, can change it.
 */
public final class StandInStore {

    private StandInStore() {
    }

    /** Paid: a purchase flow buys its products instead of ending as cancelled. */
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** The store account owns this in-app product already, bought (elsewhere) with this token. */
    public static void own(String productId, String purchaseToken, String packageName) {
        BillingClient.ownedPurchases.add(new Purchase("inapp", productId, null, packageName, purchaseToken));
    }

    /** Back to the unpaid account that owns nothing. */
    public static void reset() {
        BillingClient.paid = false;
        BillingClient.ownedPurchases.clear();
    }
}
