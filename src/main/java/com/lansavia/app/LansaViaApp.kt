/*
 * Creates the app preferences on first use, exposes the application as a static instance, and runs
 * ensureLiveBaseUrl at every start.
 */
package com.lansavia.app

import android.app.Application
import com.lansavia.app.data.prefs.AppPrefs

class LansaViaApp : Application() {
    val prefs by lazy { AppPrefs(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        prefs.ensureLiveBaseUrl()
    }

    companion object {
        lateinit var instance: LansaViaApp
    }
}
