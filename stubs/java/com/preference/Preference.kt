/*
 * Stand-in written for this project: the preference file of the PowerPreference library
 * (com.preference, not served by any registry), backed by SharedPreferences and Gson.
 */
package com.preference

import android.content.SharedPreferences
import com.google.gson.Gson

class Preference(private val prefs: SharedPreferences) {
    private val gson = Gson()

    /** The value stored under [key] read back as [type], or [defaultValue] when absent. */
    fun <T> getObject(key: String, type: Class<T>, defaultValue: T): T {
        val json = prefs.getString(key, null) ?: return defaultValue
        return gson.fromJson(json, type) ?: defaultValue
    }

    /** Stores [value] as JSON under [key]. */
    fun put(key: String, value: Any): Preference {
        prefs.edit().putString(key, gson.toJson(value)).apply()
        return this
    }
}
