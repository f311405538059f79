package com.prirara.funracecaractivitygames.utility

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The path of screens the user is on (e.g. "Quiz > Question 2"), logged as one analytics event. */
object FirebaseAnalyticsTracking {

    /**
     * One entry per screen, in order; removeLastItem ignores an empty list.
     */
    private val screens = ArrayList<String>()

    fun append(screenName: String) {
        screens.add(screenName)
    }

    fun removeLastItem() {
        screens.removeLastOrNull()
    }

    fun screenTracking(eventName: String, screenName: String, isAppend: Boolean, firebaseAnalytics: FirebaseAnalytics) {
        if (isAppend) append(screenName)
        // This is logged even when isAppend is false, with the path unchanged.
        firebaseAnalytics.logEvent(eventName, Bundle().apply { putString("hierarchy", screens.joinToString(" > ")) })
    }
}
