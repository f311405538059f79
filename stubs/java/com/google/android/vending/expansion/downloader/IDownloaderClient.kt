/*
 * Stand-in written for this project: the client interface of Google's APK expansion downloader
 * library (com.google.android.vending.expansion.downloader, not served by any registry).
 */
package com.google.android.vending.expansion.downloader

import android.os.Messenger

/** What the downloader service tells the screen that shows the download (through an [IStub]). */
interface IDownloaderClient {
    /** The service is bound; [m] reaches it (wrap it with DownloaderServiceMarshaller.CreateProxy). */
    fun onServiceConnected(m: Messenger)

    /** [newState] is one of the STATE_* constants. */
    fun onDownloadStateChanged(newState: Int)

    fun onDownloadProgress(progress: DownloadProgressInfo)

    companion object {
        const val STATE_IDLE = 1
        const val STATE_FETCHING_URL = 2
        const val STATE_CONNECTING = 3
        const val STATE_DOWNLOADING = 4
        const val STATE_COMPLETED = 5
        const val STATE_PAUSED_NETWORK_UNAVAILABLE = 6
        const val STATE_PAUSED_BY_REQUEST = 7
        const val STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8
        const val STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9
        // The library has more states, so its values differ from here on.
        const val STATE_PAUSED_ROAMING = 10
        const val STATE_PAUSED_SDCARD_UNAVAILABLE = 11
        const val STATE_FAILED_UNLICENSED = 12
        const val STATE_FAILED_FETCHING_URL = 13
        const val STATE_FAILED_CANCELED = 14
        const val STATE_FAILED = 15
    }
}
