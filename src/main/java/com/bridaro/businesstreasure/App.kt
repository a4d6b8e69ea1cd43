package com.bridaro.businesstreasure

import android.app.Application
import com.bridaro.businesstreasure.utils.ActivityHelper
import com.bridaro.businesstreasure.utils.PrefUtils

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Every screen reads PrefUtils and is tracked by ActivityHelper, so both are ready first.
        PrefUtils.init(this)
        ActivityHelper.getInstance().init(this)
    }

    companion object {
        lateinit var instance: App
    }
}
