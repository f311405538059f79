package com.prirara.funracecaractivitygames.utility

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

/** Google Analytics trackers of the app (screen views with install-referrer campaign data). */
class GoogleAnalyticsTrackers private constructor(private val context: Context) {

    enum class TrackerName { APP_TRACKER }

    fun getTracker(trackerName: TrackerName): Tracker? = when (trackerName) {
        // Each call builds a new Tracker rather than returning a stored one.
        TrackerName.APP_TRACKER -> GoogleAnalytics.getInstance(context).newTracker(APP_TRACKING_ID)
    }

    companion object {
        /** Placeholder property id. */
        private const val APP_TRACKING_ID = "UA-00000000-1"

        /**
         * Not a singleton: every call makes a new wrapper around context.
         */
        fun getInstance(context: Context) = GoogleAnalyticsTrackers(context)
    }
}
