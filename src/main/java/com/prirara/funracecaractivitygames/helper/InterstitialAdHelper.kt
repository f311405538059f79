/*
 * Builds a fresh interstitial ad on every call and keeps it in a shared static field. Only when
 * Constants has an interstitial ID for a fixed package name does it mark that ID as available, set
 * the ad unit and start loading.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class InterstitialAdHelper {

    companion object {

        var mInterstitialAd: InterstitialAd? = null

        fun getInstance(context: Context): InterstitialAd {
            mInterstitialAd = InterstitialAd(context)

            if (Constants.getAdMob("com.prirara.mathaddition").interstitialID != null) {

                Constants.setInterstitialIdAvailabe(true)
                mInterstitialAd!!.adUnitId =
                    Constants.getAdMob("com.prirara.mathaddition").interstitialID
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())

            }

            // Without an ID, the returned ad has no unit set and no load requested.
            return mInterstitialAd!!
        }
    }
}
