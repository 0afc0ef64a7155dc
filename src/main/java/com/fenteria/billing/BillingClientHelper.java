package com.fenteria.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.o0_2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c0_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.e0_2;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.h0_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.x_2;
import com.android.billingclient.api.y_2;
import com.android.billingclient.api.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.CrashReporter;
import org.jetbrains.annotations.NotNull;

public class BillingClientHelper implements BillingHelper,
        z_2, d0_2, c0_2 {

    private static final String TAG = BillingClientHelper.class.getSimpleName();

    private h_2 billingClient;
    private String itemType;
    private ResponseCallbacks.PurchaseCallback purchaseListener;
    private ResponseCallbacks.InventoryCallback inventoryCallback;
    private ResponseCallbacks.PurchasesCallback purchasesCallback;

    private final String userId;
    private boolean connected;
    private boolean consumeRequested;
    private String pendingSku;

    private Activity activity;
    private String payload;

    private Map<String, y_2> productDetailsCache = new HashMap<>();


    public BillingClientHelper(Context context, String userId, ResponseCallbacks.InventoryCallback listener) {
        this.userId = userId;
        this.inventoryCallback = listener;

        startConnection(context, this);
    }

    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.n()) {
            b_2 params = b_2.b().b(purchase.j()).a();
            billingClient.a(params, new c_2(){
                // The acknowledge result is not handled.
                @Override
                public void d(@o0_2 BillingResult billingResult) {
                }
            });
        }
    }

    private String normalizeType(String type){

        if(ProductTypes.TYPE_INAPP.equals(type)){
            return ProductTypes.TYPE_INAPP;
        }
        else{
            return ProductTypes.TYPE_SUBS;
        }
    }

    private void launchBillingFlow(y_2 productDetails, Activity activity, String payload) {

        if(productDetails != null) {
            n_2.b_2.a_2 productParamsBuilder = n_2.b_2.a().c(productDetails);

            if(ProductTypes.TYPE_SUBS.equals(productDetails.f()) && productDetails.g() != null){
                productParamsBuilder.b(productDetails.g().get(0).e());
            }

            n_2.b_2 productParams = productParamsBuilder.a();

            n_2 flowParams = n_2.a()
                    .e(Collections.singletonList(productParams)).c(payload)
                    .a();

            // Launch the billing flow
            billingClient.l(activity, flowParams);
        }
        else if (purchaseListener != null) {
            purchaseListener.onItemUnavailable();
        }
    }

    private void startConnection(final Context context, final d0_2 listener) {
        billingClient = h_2.m(context).e(
                x_2.c().b().a())
                .g(listener).a();
        billingClient.s(new k_2() {
            @Override
            public void f(BillingResult billingResult) {
                if (billingResult.c() == BillingResponse.ResponseCodes.OK) {
                    // The BillingClient is ready.
                    connected = true;
                }
            }

            @Override
            public void g() {
                // Disconnection is not handled.
            }
        });
    }

    @Override
    public void queryPurchases(String type, ResponseCallbacks.PurchasesCallback listener) {

        purchasesCallback = listener;
        type = normalizeType(type);

        billingClient.o(h0_2.a().b(type).a(), this);
    }


    @Override
    public void querySkuDetails(List<String> skuList, String type) {

        e0_2.a_2 params = e0_2.a();

        List<e0_2.b_2> productList = new ArrayList<>();

        type = normalizeType(type);

        for(String sku : skuList){
            productList.add(e0_2.b_2.a()
                    .b(sku).c(type).a());
        }

        params.b(productList);
        billingClient.n(params.a(), this);
    }

    @Override
    public void consume(final PurchaseRecord purchase) {

        o_2 req = o_2.b().b(purchase.getPurchaseToken()).a();

        p_2 response = new p_2() {
            @Override
            public void h(BillingResult billingResult, String purchaseToken) {
                if (billingResult.c() == BillingResponse.ResponseCodes.OK) {
                    if (purchaseListener != null)
                        purchaseListener.onPurchaseSucceeded(purchase);
                }
            }
        };

        billingClient.b(req, response);
    }

    /*
    Converter methods (i.e. from google objects to our internal abstractions
     */

    private List<SkuInfo> convertProductDetailsList(List<y_2> productDetailsList) {
        List<SkuInfo> skuInfoList = null;

        if(productDetailsList != null) {
            skuInfoList = new ArrayList<>();
            for(y_2 productDetails : productDetailsList){
                skuInfoList.add(convertProductDetails(productDetails));
            }
        }

        return skuInfoList;
    }

    private SkuInfo convertProductDetails(y_2 productDetails){
        SkuInfo skuInfo = new SkuInfo();

        skuInfo.sku = productDetails.e();
        skuInfo.type = productDetails.f();

        boolean isOneTimeOffer = (productDetails.c() != null) && (ProductTypes.TYPE_INAPP.equals(productDetails.f()));

        boolean isSubsOffer = (productDetails.g() != null) && (ProductTypes.TYPE_SUBS.equals(productDetails.f()));


        String subPrice = "";
        if(productDetails.g() != null){
            // Takes the first pricing phase of the first offer.
            subPrice = productDetails.g().get(0).f().a().get(0).c();
        }

        String price = "";
        if(isOneTimeOffer){
            price = productDetails.c().b();
        }
        else if(isSubsOffer){
            price = subPrice;
        }

        skuInfo.price = price;

        skuInfo.title = productDetails.h();
        skuInfo.description = productDetails.a();

        return skuInfo;
    }


    private PurchaseRecord convertPurchase(Purchase purchase){
        PurchaseRecord purchaseRecord = new PurchaseRecord();

        purchaseRecord.setPurchaseToken(purchase.j());
        purchaseRecord.setPurchaseState(purchase.h());
        String sku = purchase.g().get(0);
        purchaseRecord.setSku(sku);
        purchaseRecord.setPurchaseTime(purchase.i());

        String payload = purchase.b();
        if(payload.length() == 0){
            // Without a payload on the purchase, fall back to the account identifier.
            a_2 subInfo = purchase.a();
            if(subInfo != null){
                payload = subInfo.a();
            }
        }
        purchaseRecord.setDeveloperPayload(payload);
        purchaseRecord.setOrderId(purchase.c());
        purchaseRecord.setPackageName(purchase.e());
        purchaseRecord.setItemType(itemType);

        y_2 productDetails = productDetailsCache.get(sku);
        if(productDetails != null){
            if(ProductTypes.TYPE_INAPP.equals(productDetails.f())){
                y_2.b_2 oneTimePurchaseOfferDetails = productDetails.c();
                if(oneTimePurchaseOfferDetails != null){
                    purchaseRecord.setPrice(oneTimePurchaseOfferDetails.b());
                    purchaseRecord.setCurrencyCode(oneTimePurchaseOfferDetails.i());
                }
            }
            else if(ProductTypes.TYPE_SUBS.equals(productDetails.f())){

                // Takes the first pricing phase of the first offer.
                List<y_2.f_2> subscriptionOfferDetails = productDetails.g();

                if(subscriptionOfferDetails != null) {

                    y_2.c_2 pricingPhase = subscriptionOfferDetails.get(0).f().a().get(0);

                    purchaseRecord.setPrice(pricingPhase.c());
                    purchaseRecord.setCurrencyCode(pricingPhase.e());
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
    public void c(BillingResult billingResult, List<Purchase> purchases) {

        if (purchaseListener != null) {

            if (billingResult.c() == BillingResponse.ResponseCodes.OK && purchases != null) {
                for (Purchase p : purchases) {
                    // purchase state 1: purchased
                    if (p != null && p.h() == 1) {
                        PurchaseRecord purchase = convertPurchase(p);

                        if (consumeRequested) {
                            consume(purchase);
                        } else {
                            if (purchaseListener != null)
                                purchaseListener.onPurchaseSucceeded(purchase);

                            acknowledgePurchase(p);
                        }
                    }
                }
            } else if (billingResult.c() == BillingResponse.ResponseCodes.USER_CANCELED) {
                purchaseListener.onUserCancelled();
            } else if (billingResult.c() == BillingResponse.ResponseCodes.ITEM_ALREADY_OWNED) {
                purchaseListener.onItemAlreadyOwned();
            } else {

                PurchaseRecord purchase = null;
                if (purchases != null && purchases.size() > 0) {
                    purchase = convertPurchase(purchases.get(0));
                }
                CrashReporter.logMessage("Bill error: " + billingResult.c() + " msg: " + billingResult.a());
                purchaseListener.onPurchaseFailed(purchase, billingResult.c());
            }
        }
    }

    /**
     * Called with the result of a purchases query.
     */
    @Override
    public void b(@o0_2 BillingResult billingResult, @o0_2 List<Purchase> purchases) {

        if(purchasesCallback != null){

            List<PurchaseRecord> purchaseList = new ArrayList<>();

            if(purchases.size() > 0) {
                String purchaseType = null;
                for (Purchase purchase : purchases) {
                    // purchase state 1: purchased
                    if (purchase.h() == 1) {

                        String sku = purchase.g().get(0);
                        y_2 productDetails = productDetailsCache.get(sku);
                        if(productDetails != null){
                            purchaseType = productDetails.f();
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
    public void g(@o0_2 @NotNull BillingResult billingResult, @o0_2 @NotNull f0_2 queryProductDetailsResult) {
        if (billingResult.c() == BillingResponse.ResponseCodes.OK) {
            List<y_2> productDetailsList = queryProductDetailsResult.b();

            for(y_2 productDetails : productDetailsList){
                productDetailsCache.put(productDetails.e(), productDetails);
            }

            inventoryCallback.onSkuDetailsQueried(convertProductDetailsList(productDetailsList));

            if(pendingSku != null){
                launchBillingFlow(productDetailsCache.get(pendingSku), activity, payload);
                pendingSku = null;
            }
        } else {
            inventoryCallback.onInventoryQueryFail(billingResult.c());
        }
    }


    @Override
    public void launchPurchase(String skuId, String itemType, String payload, ResponseCallbacks.PurchaseCallback listener, boolean consume, Activity activity) {

        purchaseListener = listener;
        consumeRequested = consume;
        this.itemType = itemType;
        this.payload = payload;

        // This enables lazy product details loading because product details cache might not yet be initialised.
        boolean isLazy = productDetailsCache == null;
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

        if (billingClient != null) {
            billingClient.e();
        }
    }
}
