/*
 * Feeds the expansion-file downloader service its licensing public key, its salt and the name of
 * its alarm receiver class. The key is read once, from the expansion model that Constants returns
 * for a fixed package name.
 */
package com.prirara.funracecaractivitygames.expansion

import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.prirara.funracecaractivitygames.helper.Constants

class AppDownloaderService : DownloaderService() {
    companion object {
        val BASE64_PUBLIC_KEY =
            Constants.getExpansionModelFromList("com.prirara.mathaddition")?.publicKey

        val SALT = byteArrayOf(
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0
        )
    }

    override fun getPublicKey(): String {
        // The !! throws a NullPointerException when Constants found no expansion model, or no
        // public key, for that package name.
        return BASE64_PUBLIC_KEY!!
    }

    override fun getSALT(): ByteArray {
        return SALT
    }

    override fun getAlarmReceiverClassName(): String {
        // Returned as the fully qualified class name, not as a class object.
        return DownloaderServiceBroadcastReceiver::class.java.name
    }
}
