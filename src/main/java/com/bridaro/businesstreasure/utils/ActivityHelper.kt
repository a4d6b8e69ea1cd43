/*
 * Tracks open activities through application lifecycle callbacks, so other code can reach the
 * foreground activity or close them all. Creation appends an activity, resuming moves it to the
 * end and destruction removes it. The last entry is therefore the most recently resumed activity
 * that is still alive. The list only fills after init has registered the callbacks.
 */
package com.bridaro.businesstreasure.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the open activities, newest last.
 */
class ActivityHelper private constructor() : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    fun init(application: Application) {
        activities.clear()
        application.registerActivityLifecycleCallbacks(this)
    }

    fun getCurrentActivity(): Activity? = activities.lastOrNull()

    /**
     * Finishes every open activity; the process itself is left to the system.
     */
    fun exitApp() {
        // Walks a copy, so removals by onActivityDestroyed never change the list being iterated.
        activities.toList().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
