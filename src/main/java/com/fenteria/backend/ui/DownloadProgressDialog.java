/*
 * Downloads a list of purchased books one at a time behind a horizontal progress dialog.
 * startDownload starts the first purchase and shows the dialog, and each BookDownloadedEvent from
 * the EventBus starts the next one. When the last download finishes, the dialog is dismissed,
 * which also unregisters it from the bus.
 */
package com.fenteria.backend.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenteria.ResourceIds;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Purchase;
import com.fenteria.store.StoreCache;

import events.BookDownloadedEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadProgressDialog extends ProgressDialog {
    private Context context;
    private List<Purchase> purchases;
    /**
     * Minus one means nothing has started yet; startDownload moves it to 0.
     */
    private int currentIndex = -1;

    public DownloadProgressDialog(Context context, List<Purchase> purchases) {
        super(context);
        setMax(purchases.size());
        setProgressStyle(STYLE_HORIZONTAL);
        setProgress(0);
        this.purchases = purchases;
        setTitle(context.getString(ResourceIds.String.downloading));
        this.context = context;
        // Registered from construction, so events can arrive even before startDownload; only
        // dismiss unregisters it.
        EventBus.getDefault().register(this);
    }

    private void downloadPurchase(int index) {
        Purchase product = purchases.get(index);
        setMessage(StoreCache.findBook(product.getProductId()).title);
        BackendClient.syncBook(context.getApplicationContext(), product.getProductId());
    }

    /**
     * Compares ids ignoring case; an id that is not in the list gives -1.
     */
    private int indexOfProduct(String productId) {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getProductId().equalsIgnoreCase(productId)) {
                return i;
            }
        }
        return -1;
    }

    // Downloads the purchases one after another, advancing on each finished download
    @Subscribe
    public void onDownloadFinished(BookDownloadedEvent event) {
        // Example with three purchases: the event for index 0 sets progress 1 and starts index 1,
        // the event for index 1 sets progress 2 and starts index 2, and the event for index 2
        // closes the dialog.
        currentIndex = indexOfProduct(event.getBookId());
        if (currentIndex == purchases.size() - 1) {
            dismiss();
        } else {
            setProgress(++currentIndex);
            downloadPurchase(currentIndex);
        }
    }

    public void startDownload() {
        downloadPurchase((++currentIndex));
        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }
}
