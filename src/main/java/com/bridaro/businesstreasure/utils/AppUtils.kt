/*
 * Reads this app's installed version name, or returns empty when it has none.
 */
package com.bridaro.businesstreasure.utils

import android.content.Context

object AppUtils {
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
