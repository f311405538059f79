/*
 * Stand-in written for this project: the completion listener of the PRDownloader library (com.downloader,
 * not served by any registry), as DownloadRequest hands it to the app.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
