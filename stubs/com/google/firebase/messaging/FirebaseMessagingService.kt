// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that receives a
// message as a started intent (action com.google.firebase.MESSAGING_EVENT, as FCM delivers it),
// turns the intent's extras into a RemoteMessage and calls onMessageReceived, on the main thread
// (synchronously in onStartCommand). An intent with action com.google.firebase.messaging.NEW_TOKEN
// and extra "token" calls onNewToken. The message extras are listed in RemoteMessage.kt.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The library calls these on a background thread, not the main thread.
        when (intent?.action) {
            "com.google.firebase.MESSAGING_EVENT" -> onMessageReceived(RemoteMessage(intent.extras ?: Bundle()))
            "com.google.firebase.messaging.NEW_TOKEN" -> intent.getStringExtra("token")?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
