/*
 * Holds the Application that CApp.onCreate passes to init. Calling getAppVersionName before init
 * throws, and a null versionName reads as "".
 */
package com.cytaria.powersave.superstrong.util

import android.app.Application

object AppUtils {

    private lateinit var app: Application

    fun init(application: Application) {
        app = application
    }

    fun getAppVersionName(): String = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
}
