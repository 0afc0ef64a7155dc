/*
 * Called by BookDownloadTask with the DownloadStatus when a download succeeds.
 */
package com.fenteria;

public interface DownloadListener2 {
    void onDownloadFinished(DownloadStatus status);
}
