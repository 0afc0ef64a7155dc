// Stand-in for Google Play Billing, written for this project (not the original code): no store is reached; it answers unpaid.
package com.android.billingclient.api;

/**
 * The account id the app passed to the purchase flow, kept on the purchase.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
