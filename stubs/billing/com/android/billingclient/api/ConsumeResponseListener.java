// Stand-in for Google Play Billing, written for this project (not the original code): no store is reached; it answers unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
