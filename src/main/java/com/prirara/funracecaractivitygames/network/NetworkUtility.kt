package com.prirara.funracecaractivitygames.network

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtility {

    /** True when the device has a connected active network. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isConnectedToNetwork(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when the service or the active network is missing, or the network is not
        // connected.
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
