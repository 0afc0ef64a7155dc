/*
 * Reports a store purchase as BookPurchased with the book id, purchase source and
 * is_from_book_details flag, adding the optional keys only when they hold values.
 */
package com.fenteria.analytics.events;

import android.content.Context;

import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

public class BookPurchasedEvent extends EventSender implements AnalyticsEvents.StoreEvents {
    /**
     * Package-private, so other classes in this package can read them.
     */
    final String bookId;
    final PurchaseSource purchaseSource;
    private final StoreBrowseSource storeAction;
    private final String searchTerm;
    private final boolean fromBookDetails;
    private boolean defaultSample;

    public BookPurchasedEvent(String bookId, PurchaseSource action,
                              StoreBrowseSource store, String searchTerm,
                              boolean fromBookDetails, boolean defaultSample) {
        this.bookId = bookId;
        this.purchaseSource = action;
        this.storeAction = store;
        this.searchTerm = searchTerm;
        this.fromBookDetails = fromBookDetails;
        this.defaultSample = defaultSample;
    }

    public void send(Context context) {
        // purchaseSource must be non-null since name() is called on it.
        EventParams params = EventParams.create()
                .put("id", bookId)
                .put("purchase_source", purchaseSource.name())
                .put("is_from_book_details", fromBookDetails);
        // store_action and search are left out of the map when null, so a null search term looks
        // the same as no search.
        if (storeAction != null) {
            params.put("store_action", storeAction.name());
        }
        if (searchTerm != null) {
            params.put("search", searchTerm);
        }
        // is_default_sample is written only when true; an event without the key means false.
        if (defaultSample) {
            params.put("is_default_sample", true);
        }
        track(context, "BookPurchased", params.getParams());
    }
}
