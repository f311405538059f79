/*
 * Stand-in written for this project: the completion listener of the PRDownloader library (com.downloader, not served
 * by any registry). Written in Java so it calls OkHttp the same way under OkHttp 3.x and 4.x.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
