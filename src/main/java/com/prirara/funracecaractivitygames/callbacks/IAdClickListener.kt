package com.prirara.funracecaractivitygames.callbacks

/** Called when a house ad is tapped; [url] is the page the ad opens (AppAd.link). */
interface IAdClickListener {
    /**
     * This is null when the ad has no link.
     */
    fun onAdClick(url: String?)
}
