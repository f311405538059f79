/*
 * Stand-in written for this project: the Tracker of play-services-analytics
 * (com.google.android.gms.analytics), of which no served version runs here. Hits are not sent
 * anywhere: they are kept, in order, in [hits].
 */
package com.google.android.gms.analytics

import android.content.Context
import android.util.Log

class Tracker internal constructor(private val context: Context, val trackingId: String) {
    private var screenName: String? = null
    private val sentHits = mutableListOf<Map<String, String>>()

    /** Every hit sent so far, oldest first. */
    val hits: List<Map<String, String>>
        get() = synchronized(sentHits) { sentHits.toList() }

    /** The screen ("&cd") of the following hits. */
    fun setScreenName(screenName: String?) {
        this.screenName = screenName
    }

    /**
     * Records one hit: the tracking id, the current screen name and [params]. A hit without
     * campaign parameters gets those of the install referrer that CampaignTrackingReceiver stored.
     */
    fun send(params: Map<String, String>) {
        val hit = LinkedHashMap<String, String>()
        hit["&tid"] = trackingId
        screenName?.let { hit["&cd"] = it }
        if (params.keys.none { it in HitBuilders.CAMPAIGN_KEYS.values }) {
            hit.putAll(HitBuilders.campaignParams(CampaignTrackingReceiver.storedReferrer(context)))
        }
        hit.putAll(params)
        synchronized(sentHits) { sentHits.add(hit) }
        Log.d("GAv4", "Hit: $hit")
    }
}
