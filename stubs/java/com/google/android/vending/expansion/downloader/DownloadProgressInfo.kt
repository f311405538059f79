/*
 * Stand-in written for this project: the progress value of Google's APK expansion downloader
 * library (com.google.android.vending.expansion.downloader, not served by any registry).
 */
package com.google.android.vending.expansion.downloader

/** Bytes in all, bytes done, milliseconds left, and speed in bytes per millisecond. */
class DownloadProgressInfo(
    @JvmField var mOverallTotal: Long,
    @JvmField var mOverallProgress: Long,
    @JvmField var mTimeRemaining: Long,
    @JvmField var mCurrentSpeed: Float
)
