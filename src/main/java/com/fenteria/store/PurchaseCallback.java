/*
 * Receives the outcome of a purchase: the book, a sample flag and the record on success, or a
 * billing response code on error.
 */
package com.fenteria.store;

import com.fenteria.StoreBook;
import com.fenteria.billing.PurchaseRecord;

public interface PurchaseCallback {
    public void onPurchaseSuccess(StoreBook storeBookVO, boolean sample, PurchaseRecord purchase);
    public void onPurchaseError(int responseCode);
}
