// Stand-in for Firebase Cloud Messaging, whose real token needs Google Play services: a token made once per install.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import com.google.android.gms.tasks.Task
import java.io.File
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token
        get() = Task(File(System.getProperty("java.io.tmpdir"), "fcm-token").apply { if (!exists()) writeText("${UUID.randomUUID()}") }.readText())

    companion object {
        // Returns a new object on each call, unlike Firebase, which shares one instance.
        fun getInstance() = FirebaseMessaging()
    }
}

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?) = null

    open fun onMessageReceived(message: RemoteMessage) {}
}

class RemoteMessage(val data: Map<String, String>)
