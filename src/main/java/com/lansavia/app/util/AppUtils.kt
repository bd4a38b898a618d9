/*
 * Shared helpers: an in-memory lock flag that routes screens to the lock screen, an update check
 * that opens the update screen, a download-then-install flow for APKs, and shorthands for a
 * vertical screen, a button and starting an activity.
 */
package com.lansavia.app.util

import android.app.*
import android.content.*
import android.net.Uri
import android.view.View
import android.widget.*
import com.lansavia.app.LansaViaApp
import com.lansavia.app.data.api.RetrofitClient
import com.lansavia.app.ui.system.AppUpdateActivity
import kotlinx.coroutines.*

object AppLockGate {
    // The flag lives only in memory, so a new process starts unlocked.
    var locked = false
        private set

    fun markLocked() { locked = true }

    fun markUnlocked() { locked = false }
}

object AppUpdateChecker {
    fun check(context: Context, scope: CoroutineScope) = scope.launch {
        // A non-2xx reply gives a null body instead of an exception. That case, any thrown error,
        // or update_available false leaves nothing opened.
        val update = runCatching { RetrofitClient.api(LansaViaApp.instance.prefs).checkAppUpdate(7).body()?.data }.getOrNull()
        if (update?.updateAvailable == true) context.startActivity(Intent(context, AppUpdateActivity::class.java))
    }
}

object ApkInstaller {
    fun downloadAndInstall(context: Context, url: String, versionName: String) {
        val app = context.applicationContext
        val downloads = app.getSystemService(DownloadManager::class.java)!!
        val id = downloads.enqueue(DownloadManager.Request(Uri.parse(url)).setTitle(versionName))
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                // DOWNLOAD_COMPLETE is broadcast for every download, so other ids are skipped, and
                // -1 covers a missing extra. The receiver unregisters only on its own id, so the
                // install starts once.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
                app.unregisterReceiver(this)
                val apk = downloads.getUriForDownloadedFile(id) ?: return
                app.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
    }
}

fun Activity.showColumn(vararg views: View) = setContentView(LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    // Padding values are raw pixels, not dp.
    setPadding(48, 80, 48, 48)
    views.forEach(::addView)
})

fun Context.button(label: String, onClick: () -> Unit) = Button(this).apply { text = label; setOnClickListener { onClick() } }

fun Activity.open(screen: Class<*>) = startActivity(Intent(this, screen))
