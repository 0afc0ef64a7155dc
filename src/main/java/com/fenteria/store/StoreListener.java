/*
 * Receives the final status of a book download, as either success or failure.
 */
package com.fenteria.store;

import com.fenteria.DownloadStatus;

public interface StoreListener {
    void onSuccess(DownloadStatus status);
    void onFailure(DownloadStatus status);
}
