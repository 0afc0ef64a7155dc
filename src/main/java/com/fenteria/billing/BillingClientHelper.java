/*
 * Wraps the Google Play Billing client behind the app's callback interfaces. The constructor
 * builds and connects a BillingClient, and the helper receives every asynchronous answer itself
 * because it implements the library's listener interfaces. Product details from a successful query
 * are cached by product id. Purchase conversions read that cache to attach price and currency. A
 * purchase launched before its details are cached is parked in pendingSku, activity and payload
 * until the details query answers. Results become SkuInfo and PurchaseRecord objects and go to the
 * callback stored by the latest request, so each new request replaces the listener of the one
 * before.
 */
package com.fenteria.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.CrashReporter;
import org.jetbrains.annotations.NotNull;

public class BillingClientHelper implements BillingHelper,
        ProductDetailsResponseListener, PurchasesUpdatedListener, PurchasesResponseListener {

    private static final String TAG = BillingClientHelper.class.getSimpleName();

    /**
     * Created once by the constructor; endConnection ends it but never replaces it.
     */
    private BillingClient billingClient;
    /**
     * Item type from the last launchPurchase; convertPurchase stamps it on every record, including
     * records built for queryPurchases answers, and it is null if no purchase was ever launched.
     */
    private String itemType;
    /**
     * Set by launchPurchase and read by onPurchasesUpdated, consume and launchBillingFlow; null
     * until the first launch.
     */
    private ResponseCallbacks.PurchaseCallback purchaseListener;
    /**
     * Fixed at construction; receives every product details answer, including the one-item query
     * made for a deferred launch.
     */
    private ResponseCallbacks.InventoryCallback inventoryCallback;
    /**
     * Replaced on every queryPurchases call, so overlapping queries report to whichever callback
     * was stored last.
     */
    private ResponseCallbacks.PurchasesCallback purchasesCallback;

    private final String userId;
    private boolean connected;
    /**
     * From the last launchPurchase; decides whether a bought item is consumed, and reported once
     * the consume succeeds, or is reported at once and then acknowledged.
     */
    private boolean consumeRequested;
    /**
     * Product id waiting for its details before its flow can launch; cleared only after a
     * successful details response.
     */
    private String pendingSku;

    /**
     * Activity and payload saved for the deferred launch, because the details answer arrives later
     * without them.
     */
    private Activity activity;
    private String payload;

    /**
     * Keyed by product id, filled only by successful details responses and never cleared; read by
     * launchPurchase and both purchase conversions.
     */
    private Map<String, ProductDetails> productDetailsCache = new HashMap<>();


    /**
     * Passing this as the listener routes purchase-flow results to onPurchasesUpdated.
     */
    public BillingClientHelper(Context context, String userId, ResponseCallbacks.InventoryCallback listener) {
        this.userId = userId;
        this.inventoryCallback = listener;

        startConnection(context, this);
    }

    /**
     * Only unacknowledged purchases are sent. This is the path for purchases that are not
     * consumed, which Play Billing expects to be acknowledged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener(){
                // The acknowledge result is not handled.
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                }
            });
        }
    }

    /**
     * The comparison is exact and case-sensitive: "inapp" stays inapp, while null, "INAPP" or any
     * other string becomes subs.
     */
    private String normalizeType(String type){

        if(ProductTypes.TYPE_INAPP.equals(type)){
            return ProductTypes.TYPE_INAPP;
        }
        else{
            return ProductTypes.TYPE_SUBS;
        }
    }

    /**
     * With no details, no flow starts and the purchase listener, if any, gets onItemUnavailable.
     * This happens when a deferred product was missing from the details answer.
     */
    private void launchBillingFlow(ProductDetails productDetails, Activity activity, String payload) {

        if(productDetails != null) {
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

            // A subscription needs an offer token, and the first listed offer is always used; an
            // empty offer list would make get(0) throw IndexOutOfBoundsException.
            if(ProductTypes.TYPE_SUBS.equals(productDetails.getProductType()) && productDetails.getSubscriptionOfferDetails() != null){
                productParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
            }

            BillingFlowParams.ProductDetailsParams productParams = productParamsBuilder.build();

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams)).setObfuscatedAccountId(payload)
                    .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(activity, flowParams);
        }
        else if (purchaseListener != null) {
            purchaseListener.onItemUnavailable();
        }
    }

    private void startConnection(final Context context, final PurchasesUpdatedListener listener) {
        // Pending purchases are enabled for one-time products, so purchases not yet in the
        // purchased state can reach onPurchasesUpdated, where they are skipped.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(listener).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The app's own ResponseCodes table is compared directly with the library's
                // numeric codes.
                if (billingResult.getResponseCode() == BillingResponse.ResponseCodes.OK) {
                    // The BillingClient is ready.
                    connected = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnection is not handled.
            }
        });
    }

    @Override
    public void queryPurchases(String type, ResponseCallbacks.PurchasesCallback listener) {

        // Stored before the request so the asynchronous answer in onQueryPurchasesResponse finds
        // it.
        purchasesCallback = listener;
        type = normalizeType(type);

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), this);
    }


    @Override
    public void querySkuDetails(List<String> skuList, String type) {

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        type = normalizeType(type);

        // Every product in one request gets the same normalized type, so in-app and subscription
        // ids need separate calls; the answer arrives in onProductDetailsResponse.
        for(String sku : skuList){
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku).setProductType(type).build());
        }

        params.setProductList(productList);
        billingClient.queryProductDetailsAsync(params.build(), this);
    }

    @Override
    public void consume(final PurchaseRecord purchase) {

        ConsumeParams req = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener response = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Success is reported only after a consume returns OK; a failed consume reports
                // nothing to the listener.
                if (billingResult.getResponseCode() == BillingResponse.ResponseCodes.OK) {
                    if (purchaseListener != null)
                        purchaseListener.onPurchaseSucceeded(purchase);
                }
            }
        };

        billingClient.consumeAsync(req, response);
    }

    /*
    Converter methods (i.e. from google objects to our internal abstractions
     */

    private List<SkuInfo> convertProductDetailsList(List<ProductDetails> productDetailsList) {
        // Null input yields null rather than an empty list; onSkuDetailsQueried accepts either.
        List<SkuInfo> skuInfoList = null;

        if(productDetailsList != null) {
            skuInfoList = new ArrayList<>();
            for(ProductDetails productDetails : productDetailsList){
                skuInfoList.add(convertProductDetails(productDetails));
            }
        }

        return skuInfoList;
    }

    /**
     * The price is chosen by type. An inapp product with a one-time offer gets that offer's price,
     * and a subs product with offers gets the first phase of its first offer. Anything else gets
     * the empty string.
     */
    private SkuInfo convertProductDetails(ProductDetails productDetails){
        SkuInfo skuInfo = new SkuInfo();

        skuInfo.sku = productDetails.getProductId();
        skuInfo.type = productDetails.getProductType();

        boolean isOneTimeOffer = (productDetails.getOneTimePurchaseOfferDetails() != null) && (ProductTypes.TYPE_INAPP.equals(productDetails.getProductType()));

        boolean isSubsOffer = (productDetails.getSubscriptionOfferDetails() != null) && (ProductTypes.TYPE_SUBS.equals(productDetails.getProductType()));


        String subPrice = "";
        // Computed whenever subscription offers exist, but used only when the product type is also
        // subs.
        if(productDetails.getSubscriptionOfferDetails() != null){
            // Takes the first pricing phase of the first offer.
            subPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        }

        String price = "";
        if(isOneTimeOffer){
            price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        else if(isSubsOffer){
            price = subPrice;
        }

        skuInfo.price = price;

        skuInfo.title = productDetails.getTitle();
        skuInfo.description = productDetails.getDescription();

        return skuInfo;
    }


    private PurchaseRecord convertPurchase(Purchase purchase){
        PurchaseRecord purchaseRecord = new PurchaseRecord();

        purchaseRecord.setPurchaseToken(purchase.getPurchaseToken());
        purchaseRecord.setPurchaseState(purchase.getPurchaseState());
        // Only the first product id is kept, so a purchase covering several products is recorded
        // under its first one.
        String sku = purchase.getProducts().get(0);
        purchaseRecord.setSku(sku);
        purchaseRecord.setPurchaseTime(purchase.getPurchaseTime());

        String payload = purchase.getDeveloperPayload();
        if(payload.length() == 0){
            // Without a payload on the purchase, fall back to the account identifier.
            AccountIdentifiers subInfo = purchase.getAccountIdentifiers();
            if(subInfo != null){
                payload = subInfo.getObfuscatedAccountId();
            }
        }
        purchaseRecord.setDeveloperPayload(payload);
        purchaseRecord.setOrderId(purchase.getOrderId());
        purchaseRecord.setPackageName(purchase.getPackageName());
        purchaseRecord.setItemType(itemType);

        // Price and currency are filled only when this product's details were cached earlier;
        // otherwise both stay null.
        ProductDetails productDetails = productDetailsCache.get(sku);
        if(productDetails != null){
            if(ProductTypes.TYPE_INAPP.equals(productDetails.getProductType())){
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if(oneTimePurchaseOfferDetails != null){
                    purchaseRecord.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                    purchaseRecord.setCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                }
            }
            else if(ProductTypes.TYPE_SUBS.equals(productDetails.getProductType())){

                // Takes the first pricing phase of the first offer.
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();

                if(subscriptionOfferDetails != null) {

                    ProductDetails.PricingPhase pricingPhase = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0);

                    purchaseRecord.setPrice(pricingPhase.getFormattedPrice());
                    purchaseRecord.setCurrencyCode(pricingPhase.getPriceCurrencyCode());
                }
            }
        }

        return purchaseRecord;
    }

    /*
        Callback overrides
     */

    /**
     * Called when the purchase flow has completed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // With no purchase listener set, the update is ignored entirely, so its purchases are
        // neither reported, consumed nor acknowledged.
        if (purchaseListener != null) {

            // Only purchases in the purchased state are handled; pending ones are skipped without
            // any callback.
            if (billingResult.getResponseCode() == BillingResponse.ResponseCodes.OK && purchases != null) {
                for (Purchase p : purchases) {
                    // purchase state 1: purchased
                    if (p != null && p.getPurchaseState() == 1) {
                        PurchaseRecord purchase = convertPurchase(p);

                        // With consume requested, success is reported from the consume callback.
                        // Otherwise it is reported here first and the purchase is then
                        // acknowledged.
                        if (consumeRequested) {
                            consume(purchase);
                        } else {
                            if (purchaseListener != null)
                                purchaseListener.onPurchaseSucceeded(purchase);

                            acknowledgePurchase(p);
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingResponse.ResponseCodes.USER_CANCELED) {
                purchaseListener.onUserCancelled();
            } else if (billingResult.getResponseCode() == BillingResponse.ResponseCodes.ITEM_ALREADY_OWNED) {
                purchaseListener.onItemAlreadyOwned();
            } else {

                // Every other case lands here, including OK with a null list. That case is
                // reported as a failure with code 0 and a null purchase.
                PurchaseRecord purchase = null;
                if (purchases != null && purchases.size() > 0) {
                    purchase = convertPurchase(purchases.get(0));
                }
                CrashReporter.logMessage("Bill error: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage());
                purchaseListener.onPurchaseFailed(purchase, billingResult.getResponseCode());
            }
        }
    }

    /**
     * Called with the result of a purchases query.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {

        // Only the purchase list is used and the result code is not examined. Without a stored
        // callback the answer is dropped.
        if(purchasesCallback != null){

            List<PurchaseRecord> purchaseList = new ArrayList<>();

            if(purchases.size() > 0) {
                // Used only for the log line below: the type of the last purchased product found
                // in the cache, or null if none was cached.
                String purchaseType = null;
                for (Purchase purchase : purchases) {
                    // purchase state 1: purchased
                    if (purchase.getPurchaseState() == 1) {

                        String sku = purchase.getProducts().get(0);
                        ProductDetails productDetails = productDetailsCache.get(sku);
                        if(productDetails != null){
                            purchaseType = productDetails.getProductType();
                        }
                        purchaseList.add(convertPurchase(purchase));
                    }
                }
                CrashReporter.logMessage("PSBI User owns " + purchaseList.size() + " books of type " + purchaseType);
            }
            else{
                CrashReporter.logMessage("PSBI User owns 0 books");
            }
            purchasesCallback.onPurchasesQueried(purchaseList);
        }
    }

    @Override
    public void onProductDetailsResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull QueryProductDetailsResult queryProductDetailsResult) {
        // On success, every product is cached before the callback runs and before a pending
        // launch, so both see the new details.
        if (billingResult.getResponseCode() == BillingResponse.ResponseCodes.OK) {
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

            for(ProductDetails productDetails : productDetailsList){
                productDetailsCache.put(productDetails.getProductId(), productDetails);
            }

            inventoryCallback.onSkuDetailsQueried(convertProductDetailsList(productDetailsList));

            // The pending product is looked up in the cache. If the answer did not include it, the
            // lookup is null and the listener gets onItemUnavailable.
            if(pendingSku != null){
                launchBillingFlow(productDetailsCache.get(pendingSku), activity, payload);
                pendingSku = null;
            }
        } else {
            // On failure, pendingSku is kept, so the parked purchase is tried on the next
            // successful details response.
            inventoryCallback.onInventoryQueryFail(billingResult.getResponseCode());
        }
    }


    @Override
    public void launchPurchase(String skuId, String itemType, String payload, ResponseCallbacks.PurchaseCallback listener, boolean consume, Activity activity) {

        // All launch state is stored before branching, because the deferred path uses it only when
        // the details answer arrives.
        purchaseListener = listener;
        consumeRequested = consume;
        this.itemType = itemType;
        this.payload = payload;

        // This enables lazy product details loading because product details cache might not yet be initialised.
        boolean isLazy = productDetailsCache.get(skuId) == null;
        if(! isLazy) {
            launchBillingFlow(productDetailsCache.get(skuId), activity, payload);
        }
        else{
            this.activity = activity;
            pendingSku = skuId;
            List<String> skuList = new ArrayList<>();
            skuList.add(pendingSku);
            querySkuDetails(skuList, itemType);
        }
    }


    @Override
    public void endConnection() {

        // Only the connection is ended; listeners, the cache and any pending product remain set.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
