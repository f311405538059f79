/*
 * Stand-in written for this project: the download progress value of the PRDownloader library (com.downloader, not served
 * by any registry). Written in Java so it calls OkHttp the same way under OkHttp 3.x and 4.x.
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
