/*
 * Stand-in written for this project: the progress listener of the PRDownloader library (com.downloader,
 * not served by any registry), as DownloadRequest hands it to the app.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
