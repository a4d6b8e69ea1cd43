/*
 * Runs as a JUnit test, so it gets the same ApiServer and host setup as every AppTest. It asserts
 * nothing: it only prints the screen, and any dialog that is showing, for a person to read.
 */
package com.bridaro.businesstreasure

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The start command: launches the manifest's launcher activity against the API stand-in and
 * prints the texts the screen shows.
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // Idles the paused main looper once, so work posted during setup runs before the texts are
        // read.
        waitFor { true }
        println("API stand-in on ${server.host()}")
        println("== ${launcher.simpleName}")
        printTexts(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            printTexts(it.window!!.decorView)
        }
    }

    /**
     * Depth-first, skipping hidden subtrees and blank texts.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
