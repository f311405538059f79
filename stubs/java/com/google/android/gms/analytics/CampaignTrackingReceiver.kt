/*
 * Stand-in written for this project: CampaignTrackingReceiver of play-services-analytics
 * (com.google.android.gms.analytics), of which no served version runs here.
 */
package com.google.android.gms.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Keeps the "referrer" of an INSTALL_REFERRER broadcast for the trackers' later hits. */
class CampaignTrackingReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != INSTALL_REFERRER) return
        val referrer = intent.getStringExtra("referrer") ?: return
        prefs(context).edit().putString(KEY_REFERRER, referrer).apply()
    }

    companion object {
        const val INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER"
        private const val PREFS = "gaInstallData"
        private const val KEY_REFERRER = "referrer"

        private fun prefs(context: Context) =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        /** The referrer last received, or null. */
        @JvmStatic
        fun storedReferrer(context: Context): String? = prefs(context).getString(KEY_REFERRER, null)
    }
}
