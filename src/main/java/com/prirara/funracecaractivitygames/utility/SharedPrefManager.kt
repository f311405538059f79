package com.prirara.funracecaractivitygames.utility

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's settings, in the SharedPreferences file "app_prefs". Boolean setters take (key, value),
 * the others (value, key), as their callers pass them. Objects and lists are kept as JSON strings.
 */
class SharedPrefManager private constructor(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A key never set reads false, so background music counts as off until it is stored.
     */
    fun getBooleanByKey(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * apply writes to disk in the background. Reads in this process see the new value at once.
     */
    fun setBooleanForKey(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * A missing key and an empty stored string both read as "".
     */
    fun getStringByKey(key: String): String = prefs.getString(key, "") ?: ""

    fun setStringForKey(value: String, key: String) = prefs.edit().putString(key, value).apply()

    fun getIntegerByKey(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun setIntegerForKey(value: Int, key: String) = prefs.edit().putInt(key, value).apply()

    /** The stored JSON parsed, or null when nothing (or "") is stored. */
    fun <T> getObjectFromSharedPref(key: String, classOfT: Class<T>): T? =
        getStringByKey(key).takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, classOfT) }

    /** A String is stored as it is (it is JSON already), anything else as its JSON. */
    fun saveObjectInSharedPref(value: Any, key: String) =
        setStringForKey(value as? String ?: Gson().toJson(value), key)

    /**
     * The TypeToken gives Gson the element type. With a bare ArrayList it would build maps instead
     * of T. An empty stored string gives null, not an empty list.
     */
    fun <T> getCollectionFromSharedPref(key: String, classOfT: Class<T>): List<T>? =
        getStringByKey(key).takeIf { it.isNotEmpty() }?.let {
            Gson().fromJson<ArrayList<T>>(it, TypeToken.getParameterized(ArrayList::class.java, classOfT).type)
        }

    fun saveCollectionTOSharedPref(list: List<*>, key: String) = setStringForKey(Gson().toJson(list), key)

    companion object {
        const val PREFS_NAME = "app_prefs"

        // Each call makes a new manager, but Android hands back the same SharedPreferences object
        // for one file name, so all instances share values.
        fun getInstance(context: Context) = SharedPrefManager(context)
    }
}
