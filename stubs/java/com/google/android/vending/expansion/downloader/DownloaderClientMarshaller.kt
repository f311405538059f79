/*
 * Stand-in written for this project: the client-side marshaller of Google's APK expansion
 * downloader library (com.google.android.vending.expansion.downloader, not served by any registry).
 */
package com.google.android.vending.expansion.downloader

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import java.io.File

object DownloaderClientMarshaller {
    const val NO_DOWNLOAD_REQUIRED = 0
    const val DOWNLOAD_REQUIRED = 2

    /**
     * The client's stub: connect binds [downloaderService]; the bound messenger goes to
     * client.onServiceConnected, and the service's state messages (main looper) to
     * client.onDownloadStateChanged.
     */
    @JvmStatic
    fun CreateStub(client: IDownloaderClient, downloaderService: Class<*>): IStub = object : IStub {
        private val messenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == DownloaderMessages.STATE_CHANGED) client.onDownloadStateChanged(msg.arg1)
            true
        })
        private var bound = false
        private val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service != null) client.onServiceConnected(Messenger(service))
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }

        override fun connect(c: Context) {
            bound = c.bindService(Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE)
        }

        override fun disconnect(c: Context) {
            if (bound) c.unbindService(connection)
            bound = false
        }

        override fun getMessenger(): Messenger = messenger
    }

    /**
     * [NO_DOWNLOAD_REQUIRED] when the main expansion file of this app version is in the OBB
     * folder; otherwise starts [serviceClass] and returns [DOWNLOAD_REQUIRED]. No notification is
     * shown here, so [notificationClient] is not used.
     */
    @JvmStatic
    fun startDownloadServiceIfRequired(
        context: Context,
        notificationClient: PendingIntent?,
        serviceClass: Class<*>
    ): Int {
        @Suppress("DEPRECATION")
        val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        val mainFile = Helpers.getExpansionAPKFileName(context, true, versionCode)
        // Never returns LVL_CHECK_REQUIRED, which the library can return.
        if (File(Helpers.generateSaveFileName(context, mainFile)).exists()) return NO_DOWNLOAD_REQUIRED
        context.startService(Intent(context, serviceClass))
        return DOWNLOAD_REQUIRED
    }
}
