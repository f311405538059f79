/*
 * Stand-in written for this project: the client stub interface of Google's APK expansion
 * downloader library (com.google.android.vending.expansion.downloader, not served by any registry).
 */
package com.google.android.vending.expansion.downloader

import android.content.Context
import android.os.Messenger

/** The client's end of the connection, made by DownloaderClientMarshaller.CreateStub. */
interface IStub {
    /** Binds the downloader service (call from onStart). */
    fun connect(c: Context)

    /** Unbinds it (call from onStop). */
    fun disconnect(c: Context)

    /** The messenger the service answers to; pass it to IDownloaderService.onClientUpdated. */
    fun getMessenger(): Messenger
}
