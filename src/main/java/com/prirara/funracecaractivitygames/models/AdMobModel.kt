package com.prirara.funracecaractivitygames.models

/** AdMob unit ids of one app (helper.Constants.getAdMob). */
class AdMobModel(
    var bannerID: String? = null,
    var interstitialID: String? = null
)
