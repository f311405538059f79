/*
 * Checks connectivity through the network package's helper and can warn the user with a short
 * toast in the same call; the companion holds the single shared instance.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.widget.Toast
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.network.NetworkUtility as Network

class NetworkUtility private constructor() {

    /** True when online; when offline and showMessage is set, toasts the check-internet message. */
    fun isNetworkAvailable(context: Context, showMessage: Boolean): Boolean {
        val connected = Network.isConnectedToNetwork(context)
        // No toast when online or when showMessage is false.
        if (!connected && showMessage) {
            Toast.makeText(context, context.getString(R.string.check_internet), Toast.LENGTH_SHORT).show()
        }
        return connected
    }

    companion object {
        val instance = NetworkUtility()
    }
}
