/*
 * Strings in the private "config" preferences; put and remove change memory at once and reach disk
 * later, and a null context throws.
 */
package com.nortania.utils

import android.content.Context

/** The app's saved settings, such as the login under "loginInfo". */
object SPUtils {
    private fun prefs(context: Context?) = context!!.getSharedPreferences("config", Context.MODE_PRIVATE)

    fun put(context: Context?, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun get(context: Context?, key: String, default: String): String = prefs(context).getString(key, default) ?: default

    fun remove(context: Context?, key: String) = prefs(context).edit().remove(key).apply()
}
