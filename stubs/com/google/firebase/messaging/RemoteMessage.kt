// Stand-in for Firebase Cloud Messaging's RemoteMessage, built from a delivered intent's extras.
// The notification payload is read from the extras "gcm.notification.title",
// "gcm.notification.body" and "gcm.notification.image" (an image URL); getNotification() is null
// when none of them is present (a data-only message).
package com.google.firebase.messaging

import android.net.Uri
import android.os.Bundle

class RemoteMessage(extras: Bundle) {
    val notification: Notification? =
        if (listOf(TITLE, BODY, IMAGE).none { extras.containsKey(it) }) null
        else Notification(extras.getString(TITLE), extras.getString(BODY), extras.getString(IMAGE)?.let { Uri.parse(it) })

    class Notification(val title: String?, val body: String?, val imageUrl: Uri?)

    companion object {
        private const val TITLE = "gcm.notification.title"
        private const val BODY = "gcm.notification.body"
        private const val IMAGE = "gcm.notification.image"
    }
}
