/*
 * Shows each push message as a notification on one general channel and sends the device push token
 * to the backend once a user is logged in. The channel is created before every post, and
 * recreating an existing channel changes nothing but its name. Title and text come from the data
 * keys title and body, and a missing key leaves that text null.
 */
package com.lansavia.app.push

import android.app.*
import android.content.Context
import com.google.firebase.messaging.*
import com.lansavia.app.LansaViaApp
import com.lansavia.app.data.api.RetrofitClient
import kotlinx.coroutines.*

class LansaViaFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        ensureChannel(this)
        val notification = Notification.Builder(this, CHANNEL_ID).setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(message.data["title"]).setContentText(message.data["body"]).build()
        // Millisecond-derived ids differ between messages posted at different moments, so each
        // message adds a notification rather than replacing the last one.
        getSystemService(NotificationManager::class.java)!!.notify(System.currentTimeMillis().toInt(), notification)
    }

    companion object {
        const val CHANNEL_ID = "lansavia_general"

        fun ensureChannel(context: Context) = context.getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel(CHANNEL_ID, "LansaVia", NotificationManager.IMPORTANCE_DEFAULT))
    }
}

object FcmRegistrar {
    fun initAndRegister(context: Context) = FirebaseMessaging.getInstance().token

    fun reuploadIfLoggedIn(context: Context) {
        val prefs = LansaViaApp.instance.prefs
        if (!prefs.isLoggedIn()) return
        // The upload runs in MainScope, not tied to any screen. runCatching drops its errors, and
        // the stored token goes in a Bearer header.
        initAndRegister(context).addOnSuccessListener { fcmToken ->
            MainScope().launch { runCatching { RetrofitClient.api(prefs).uploadFcmToken("Bearer ${prefs.token}", fcmToken) } }
        }
    }
}
