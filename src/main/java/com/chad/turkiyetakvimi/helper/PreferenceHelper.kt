/*
 * Wraps the private preference file takvim, with fixed defaults on reads and writes applied
 * asynchronously.
 */
package com.chad.turkiyetakvimi.helper

import android.content.Context

/** The app's settings and day marks in SharedPreferences. */
class PreferenceHelper(context: Context?) {
    /**
     * A null context throws here, at construction, not at the first read.
     */
    private val preferences = context!!.getSharedPreferences("takvim", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean = false) = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /**
     * Missing keys read as 0 here and as null in getString.
     */
    fun getInt(key: String) = preferences.getInt(key, 0)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
