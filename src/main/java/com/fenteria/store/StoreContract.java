/*
 * Pairs the store screen's presenter with its view. The view forwards user actions to
 * StorePresenter, such as sample, buy, purchase, search, category, filter, refresh and clear. The
 * presenter pushes categories, book rows, search results, recents, links, messages and loading
 * state back to StoreView. Rows reach the view as BookItem lists. The presenter also exposes the
 * image loader and a StoreState that can be read and replaced.
 */
package com.fenteria.store;

import android.app.Activity;

import com.android.volley.toolbox.ImageLoader;
import com.fenteria.backend.domain.BookCategory;
import com.fenteria.billing.BillingApi;
import com.fenteria.book.Book2;
import com.fenteria.ui.base.UiFeedback;

import app.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

public interface StoreContract {
    interface StorePresenter {
        void onSample(int position, Activity activity);
        void onBuy(int position, Activity activity);
        void onOpenUrl(String url);
        void onRefresh();
        void onClear();
        void onSampleUrl(String url, Activity activity, boolean sample);
        void onPurchase(String productId, Activity activity);
        void setBillingHelper(BillingApi billingHelper);
    
        StoreState getState();
        void setState(StoreState state);
        ImageLoader getImageLoader();
        void onError(int responseCode);
        void onSearch(String query);
        void onCategory(BookCategory category);
        void onFilter(AnalyticsEvents.StoreEvents.StoreBrowseSource menu);
        void onBooks(List<Book2> books);
    }

    /**
     * Also receives the UiFeedback.FeedbackSink calls.
     */
    interface StoreView extends UiFeedback.FeedbackSink {
        void showCategories(ArrayList<BookCategory> categories, BookCategory currentCategory);
        void hideLoading();
        void showSearchResults(List<BookItem> items);
        void showMessage(String message, boolean isError);
        void setRefreshing(boolean refreshing);
        void showBooks(List<BookItem> items);
        void showLink(String url, String product);
        void showEmpty();
        void showRecents(List<BookItem> items);
    }
}
