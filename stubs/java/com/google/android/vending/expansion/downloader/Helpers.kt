/*
 * Stand-in written for this project: the Helpers of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader, not served by any registry). The state strings
 * are this package's own resources (stubs/res/values/strings.xml).
 */
package com.google.android.vending.expansion.downloader

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

object Helpers {
    /** "main.<version>.<package>.obb" (or "patch.…"), the name Google Play gives an expansion file. */
    @JvmStatic
    fun getExpansionAPKFileName(c: Context, mainFile: Boolean, versionCode: Int): String =
        "${if (mainFile) "main" else "patch"}.$versionCode.${c.packageName}.obb"

    /**
     * Where an expansion file lives: the app's OBB folder (Context.getObbDir, or its standard
     * place "<external storage>/Android/obb/<package>" when the context gives none, as Robolectric's).
     */
    @JvmStatic
    fun generateSaveFileName(c: Context, fileName: String): String {
        val obbDir = c.obbDir
            ?: File(Environment.getExternalStorageDirectory(), "Android/obb/${c.packageName}")
        return "${obbDir.absolutePath}${File.separator}$fileName"
    }

    /**
     * True when the expansion file exists with exactly [fileSize] bytes; a file of another size
     * is deleted when [deleteFileOnMismatch].
     */
    @JvmStatic
    fun doesFileExist(c: Context, fileName: String, fileSize: Long, deleteFileOnMismatch: Boolean): Boolean {
        val file = File(generateSaveFileName(c, fileName))
        if (!file.exists()) return false
        if (file.length() == fileSize) return true
        if (deleteFileOnMismatch) file.delete()
        return false
    }

    /** The text shown for an IDownloaderClient.STATE_* value. */
    @JvmStatic
    fun getDownloaderStringResourceIDFromState(state: Int): Int = when (state) {
        IDownloaderClient.STATE_IDLE -> R.string.state_idle
        IDownloaderClient.STATE_FETCHING_URL -> R.string.state_fetching_url
        IDownloaderClient.STATE_CONNECTING -> R.string.state_connecting
        IDownloaderClient.STATE_DOWNLOADING -> R.string.state_downloading
        IDownloaderClient.STATE_COMPLETED -> R.string.state_completed
        IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE -> R.string.state_paused_network_unavailable
        IDownloaderClient.STATE_PAUSED_BY_REQUEST -> R.string.state_paused_by_request
        IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION ->
            R.string.state_paused_wifi_disabled
        IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION -> R.string.state_paused_wifi_unavailable
        IDownloaderClient.STATE_PAUSED_ROAMING -> R.string.state_paused_roaming
        IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE -> R.string.state_paused_sdcard_unavailable
        IDownloaderClient.STATE_FAILED_UNLICENSED -> R.string.state_failed_unlicensed
        IDownloaderClient.STATE_FAILED_FETCHING_URL -> R.string.state_failed_fetching_url
        IDownloaderClient.STATE_FAILED_CANCELED -> R.string.state_failed_cancelled
        IDownloaderClient.STATE_FAILED -> R.string.state_failed
        else -> R.string.state_unknown
    }

    /** Kilobytes per second, two decimals, from bytes per millisecond. */
    @JvmStatic
    fun getSpeedString(bytesPerMillisecond: Float): String =
        String.format(Locale.ENGLISH, "%.2f", bytesPerMillisecond * 1000 / 1024)

    /** "h:mm:ss", or "m:ss" under an hour. */
    @JvmStatic
    fun getTimeRemaining(durationInMilliSeconds: Long): String {
        val seconds = durationInMilliSeconds / 1000
        val hours = seconds / 3600
        return if (hours > 0) {
            // Over an hour the library shows only "HH:mm", in the default locale; this stub adds
            // seconds and always formats in English.
            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60)
        }
    }

    /** "12.34MB / 56.78MB". */
    @JvmStatic
    fun getDownloadProgressString(overallProgress: Long, overallTotal: Long): String =
        String.format(
            Locale.ENGLISH, "%.2fMB / %.2fMB",
            overallProgress / (1024.0 * 1024.0), overallTotal / (1024.0 * 1024.0)
        )
}
