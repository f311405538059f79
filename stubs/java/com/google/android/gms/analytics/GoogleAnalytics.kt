/*
 * Stand-in written for this project: GoogleAnalytics of play-services-analytics
 * (com.google.android.gms.analytics), of which no served version runs here. No network: trackers
 * keep the hits they send in memory.
 */
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics private constructor(private val appContext: Context) {

    /** A tracker that sends its hits under [trackingId] (e.g. "UA-XXXX-Y"). */
    fun newTracker(trackingId: String): Tracker = Tracker(appContext, trackingId)

    companion object {
        private var instance: GoogleAnalytics? = null

        /** One instance per application (a new application, as in each Robolectric test, gets a new one). */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): GoogleAnalytics {
            val appContext = context.applicationContext ?: context
            return instance?.takeIf { it.appContext === appContext }
                ?: GoogleAnalytics(appContext).also { instance = it }
        }
    }
}
