// Stand-in for androidx.core.app.NotificationCompat (core): Builder and styles over the framework
// android.app.Notification.Builder.
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews

@Suppress("DEPRECATION")
class NotificationCompat {
    companion object {
        const val PRIORITY_HIGH = Notification.PRIORITY_HIGH
        const val VISIBILITY_SECRET = Notification.VISIBILITY_SECRET
    }

    class Builder(context: Context, channelId: String?) {
        constructor(context: Context) : this(context, null)

        private val builder = Notification.Builder(context, channelId)

        /**
         * Unlike the library, setColor and setPriority here return nothing, so they cannot be
         * chained.
         */
        var color: Int = 0
            set(value) { field = value; builder.setColor(value) }

        var priority: Int = 0
            set(value) { field = value; builder.setPriority(value) }

        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setLargeIcon(icon: Bitmap?) = apply { builder.setLargeIcon(icon) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun setStyle(style: Style?) = apply { builder.setStyle(style?.platform) }
        fun setCustomContentView(views: RemoteViews?) = apply { builder.setCustomContentView(views) }
        fun setCustomBigContentView(views: RemoteViews?) = apply { builder.setCustomBigContentView(views) }
        fun setShowWhen(show: Boolean) = apply { builder.setShowWhen(show) }
        fun setVisibility(visibility: Int) = apply { builder.setVisibility(visibility) }
        fun setSound(sound: Uri?) = apply { builder.setSound(sound) }
        fun build(): Notification = builder.build()
    }

    abstract class Style(internal val platform: Notification.Style)

    class BigPictureStyle : Style(Notification.BigPictureStyle()) {
        fun bigPicture(picture: Bitmap?) = apply { (platform as Notification.BigPictureStyle).bigPicture(picture) }
        fun setSummaryText(text: CharSequence?) = apply { (platform as Notification.BigPictureStyle).setSummaryText(text) }
    }

    class DecoratedCustomViewStyle : Style(Notification.DecoratedCustomViewStyle())
}
