/*
 * Stand-in written for this project: HitBuilders of play-services-analytics
 * (com.google.android.gms.analytics), of which no served version runs here.
 */
package com.google.android.gms.analytics

import java.net.URLDecoder

class HitBuilders {

    /** Builds the parameters of a screen-view hit. */
    class ScreenViewBuilder {
        private val params = LinkedHashMap<String, String>()

        /**
         * Adds the campaign of [url]: its utm_* (and gclid) parameters, read from the query of a
         * URL or from a bare referrer string such as "utm_source=google&utm_medium=cpc".
         */
        fun setCampaignParamsFromUrl(url: String?): ScreenViewBuilder {
            params.putAll(campaignParams(url))
            return this
        }

        fun build(): Map<String, String> = LinkedHashMap(params).apply { put("&t", "screenview") }
    }

    companion object {
        /** Referrer query names and the hit parameters they become. */
        internal val CAMPAIGN_KEYS = mapOf(
            "utm_source" to "&cs", "utm_medium" to "&cm", "utm_campaign" to "&cn",
            "utm_term" to "&ck", "utm_content" to "&cc", "utm_id" to "&ci", "gclid" to "&gclid"
        )

        internal fun campaignParams(url: String?): Map<String, String> {
            if (url.isNullOrEmpty()) return emptyMap()
            val result = LinkedHashMap<String, String>()
            for (pair in url.substringAfter('?').split('&')) {
                val name = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                val key = CAMPAIGN_KEYS[name] ?: continue
                result[key] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }
            return result
        }
    }
}
