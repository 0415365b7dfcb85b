/*
 * start waits until the launcher activity has both shown a dialog and started another activity,
 * prints the dialog, then launches that activity from its own intent so it is printed too. launch
 * builds the class the intent names through setup; show walks the view tree depth-first, printing
 * each shown TextView's text, or its hint in brackets when the text is empty.
 */
package com.nortania.calander

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start under Robolectric (README), with the backend stand-in up: opens the manifest's
 * launcher activity and prints what it shows, its dialog, and the screen it opens next.
 */
class Start : AppTest() {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val main = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        waitFor { ShadowDialog.getLatestDialog() != null && shadowOf(main).peekNextStartedActivity() != null }
        show("dialog", ShadowDialog.getLatestDialog().window!!.decorView)
        launch(shadowOf(main).nextStartedActivity)
    }

    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        show(type.simpleName, activity.window.decorView)
        return activity
    }

    private fun show(title: String, root: View) {
        println("== $title")
        fun walk(view: View) {
            // A hidden view ends the walk there, so nothing inside a hidden group is printed.
            if (!view.isShown) return
            if (view is TextView && (view.text.isNotEmpty() || view.hint != null)) println("  ${view.text.ifEmpty { "[${view.hint}]" }}")
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
    }
}
