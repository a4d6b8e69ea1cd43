/*
 * Wraps one private SharedPreferences file holding string and boolean settings. init must run
 * before any other call, or the lateinit prefs throws.
 */
package com.bridaro.businesstreasure.utils

import android.content.Context
import android.content.SharedPreferences

object PrefUtils {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    /**
     * apply writes to disk in the background, but later reads see the value at once. A null value
     * clears the key, so reads return the default.
     */
    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
