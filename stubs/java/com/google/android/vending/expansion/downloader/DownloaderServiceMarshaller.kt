/*
 * Stand-in written for this project: the service-side marshaller of Google's APK expansion
 * downloader library (com.google.android.vending.expansion.downloader, not served by any registry).
 * Client and service talk through android.os.Messenger; the message codes are below.
 */
package com.google.android.vending.expansion.downloader

import android.os.Message
import android.os.Messenger
import android.os.RemoteException

/** Message codes between the client stub and the downloader service. */
internal object DownloaderMessages {
    const val REQUEST_PAUSE = 1
    const val REQUEST_CONTINUE = 2
    const val SET_FLAGS = 3 // arg1 = flags
    const val CLIENT_UPDATED = 4 // replyTo = client messenger
    const val STATE_CHANGED = 10 // to the client, arg1 = new state
}

object DownloaderServiceMarshaller {
    /** An [IDownloaderService] whose calls become messages to the service's [messenger]. */
    @JvmStatic
    fun CreateProxy(messenger: Messenger): IDownloaderService = object : IDownloaderService {
        override fun requestPauseDownload() = send(DownloaderMessages.REQUEST_PAUSE)

        override fun requestContinueDownload() = send(DownloaderMessages.REQUEST_CONTINUE)

        override fun setDownloadFlags(flags: Int) = send(DownloaderMessages.SET_FLAGS, flags)

        override fun onClientUpdated(clientMessenger: Messenger?) =
            send(DownloaderMessages.CLIENT_UPDATED, replyTo = clientMessenger)

        private fun send(what: Int, arg1: Int = 0, replyTo: Messenger? = null) {
            val message = Message.obtain(null, what, arg1, 0)
            message.replyTo = replyTo
            try {
                messenger.send(message)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }
}
