/*
 * Stand-in written for this project: replaces the PowerPreference library (com.preference, not
 * served by any registry). Values are kept as Gson JSON in one SharedPreferences file.
 */
package com.preference

import android.content.Context

object PowerPreference {
    private const val DEFAULT_FILE = "power_preference_default"

    private var defaultFile: Preference? = null

    /** Must run once (e.g. in Application.onCreate) before [getDefaultFile]. */
    @JvmStatic
    fun init(context: Context) {
        defaultFile = Preference(
            context.applicationContext.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE)
        )
    }

    @JvmStatic
    fun getDefaultFile(): Preference =
        checkNotNull(defaultFile) { "PowerPreference.init(context) was not called" }
}
