/*
 * Stand-in written for this project: the cancel listener of the PRDownloader library (com.downloader,
 * not served by any registry), as DownloadRequest hands it to the app.
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
