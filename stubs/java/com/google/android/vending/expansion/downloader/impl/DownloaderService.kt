/*
 * Stand-in written for this project: the downloader service of Google's APK expansion downloader
 * library (com.google.android.vending.expansion.downloader.impl, not served by any registry).
 * Google's licensing server cannot be reached, so the licence check here always refuses: the
 * service never downloads and reports IDownloaderClient.STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.google.android.vending.expansion.downloader.DownloaderMessages
import com.google.android.vending.expansion.downloader.IDownloaderClient

/** The app subclasses this (its manifest declares the subclass) and gives its licensing data. */
abstract class DownloaderService : Service() {
    private var state = IDownloaderClient.STATE_IDLE
    private var client: Messenger? = null

    /** Requests from the client's proxy, handled on the main looper. */
    private val serviceMessenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
        handleRequest(msg)
        true
    })

    /** The app's base64 licensing public key. */
    abstract fun getPublicKey(): String

    /** The salt the licence policy would obfuscate its cache with. */
    abstract fun getSALT(): ByteArray

    /** The receiver an alarm would restart the download through. */
    abstract fun getAlarmReceiverClassName(): String

    override fun onCreate() {
        super.onCreate()
        checkLicence()
    }

    override fun onBind(intent: Intent?): IBinder = serviceMessenger.binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        checkLicence()
        return START_NOT_STICKY
    }

    /** The stand-in licence check: the answer is always "not licensed", so nothing downloads. */
    private fun checkLicence() {
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED)
    }

    private fun handleRequest(msg: Message) {
        // SET_FLAGS is ignored here, whereas the library's service stores the flags, such as
        // permission to download over cellular.
        when (msg.what) {
            DownloaderMessages.REQUEST_PAUSE -> setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST)
            DownloaderMessages.REQUEST_CONTINUE -> checkLicence()
            DownloaderMessages.CLIENT_UPDATED -> {
                client = msg.replyTo
                notifyClient()
            }
        }
    }

    private fun setState(newState: Int) {
        state = newState
        notifyClient()
    }

    /** Sends the current state to the client, if one is registered. */
    private fun notifyClient() {
        val messenger = client ?: return
        try {
            messenger.send(Message.obtain(null, DownloaderMessages.STATE_CHANGED, state, 0))
        } catch (e: RemoteException) {
            client = null
        }
    }
}
