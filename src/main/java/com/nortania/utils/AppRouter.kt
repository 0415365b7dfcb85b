/*
 * Starts the given activity class from an activity, with no extras or flags.
 */
package com.nortania.utils

import android.app.Activity
import android.content.Intent

object AppRouter {
    fun route(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
    }
}
