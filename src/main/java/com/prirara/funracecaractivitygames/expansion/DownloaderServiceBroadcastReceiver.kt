/*
 * Restarts the expansion downloader from an alarm broadcast. It builds a PendingIntent to the
 * app's launch activity and lets DownloaderClientMarshaller start AppDownloaderService only if the
 * download still needs to run.
 */
package com.prirara.funracecaractivitygames.expansion

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller

/** The downloader's alarm receiver: restarts AppDownloaderService when a download must go on. */
class DownloaderServiceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without a launch activity there is nothing for the download notification to open, so the
        // broadcast is dropped.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        val pendingIntent = PendingIntent.getActivity(
            context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        DownloaderClientMarshaller.startDownloadServiceIfRequired(
            context, pendingIntent, AppDownloaderService::class.java
        )
    }
}
