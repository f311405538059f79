package com.prirara.funracecaractivitygames.enums

/** Kind of ad a placement shows. */
enum class AdType {
    /**
     * These match AdMobModel's bannerID and interstitialID.
     */
    BANNER, INTERSTITIAL
}
