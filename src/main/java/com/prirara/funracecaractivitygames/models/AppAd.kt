package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** A house ad from the app-ads list; [link] is the page the ad opens. */
class AppAd(
    var bundleId: String? = null,
    var imagelink: String? = null,
    var link: String? = null
) : Serializable
