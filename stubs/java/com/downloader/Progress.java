/*
 * Stand-in written for this project: the download progress value of the PRDownloader library (com.downloader,
 * not served by any registry), as DownloadRequest hands it to the app.
 */
package com.downloader;

/** Bytes written so far and the response's full length (-1 when the server does not say). */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
