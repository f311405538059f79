/*
 * Stand-in written for this project: the service interface of Google's APK expansion downloader
 * library (com.google.android.vending.expansion.downloader, not served by any registry).
 */
package com.google.android.vending.expansion.downloader

import android.os.Messenger

/** Requests a client sends to the downloader service (see DownloaderServiceMarshaller.CreateProxy). */
interface IDownloaderService {
    /**
     * Lacks the library's requestAbortDownload and requestDownloadStatus.
     */
    fun requestPauseDownload()

    fun requestContinueDownload()

    /** [flags]: a combination of the FLAGS_* constants. */
    fun setDownloadFlags(flags: Int)

    /** Tells the service where to send state changes and progress (null: nowhere). */
    fun onClientUpdated(clientMessenger: Messenger?)

    companion object {
        const val FLAGS_DOWNLOAD_OVER_CELLULAR = 1
    }
}
