// Stand-in for Google Play Billing, written for this project (not the original code): no store is reached; it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection to the store. Results come back on the main thread, after the call returns.
 * <p>
 * Unpaid (as the app always finds it): the account owns nothing, and a purchase flow ends as if
 * the user cancelled it. Product details come back for every product asked, without a price.
 * <p>
 * Test code alone (it is package-private) can plant owned purchases in {@link #ownedPurchases}
 * and set {@link #paid}, after which a purchase flow ends with the products bought.
 */
public final class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** What the store account owns, for every client (test hook, package-private). */
    static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** When set, a purchase flow buys its products (test hook, package-private). */
    static boolean paid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        // Nothing is held open.
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final BillingResult billingResult = result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = findOwned(params.purchaseToken);
        ownedPurchases.remove(purchase);
        final BillingResult billingResult = result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> listener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getProducts().contains(item.productDetails.getProductId())) {
                    mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
                    return result(BillingResponseCode.OK);
                }
            }
        }
        if (paid) {
            final List<Purchase> bought = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
                bought.add(new Purchase(item.productDetails.getProductType(), item.productDetails.getProductId(),
                        params.obfuscatedAccountId, packageName));
            }
            ownedPurchases.addAll(bought);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), bought));
        } else {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType, product.productId, "", null, null));
        }
        final QueryProductDetailsResult queryResult = new QueryProductDetailsResult(details);
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), queryResult));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.productType.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** The stand-in never makes a pending purchase, so there is nothing to enable. */
        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
