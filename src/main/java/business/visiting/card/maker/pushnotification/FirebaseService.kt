/*
 * Turns each Firebase Cloud Messaging push that carries a notification payload into a system
 * notification. onMessageReceived hands the message to generateNotification. On Android O and
 * later, generateNotification first registers a high-importance channel. It then fills a collapsed
 * and an expanded custom layout with the title, body, launcher icon and current time, and tries to
 * download the payload image. Finally it posts the notification, and a tap opens SplashActivity.
 * Resource and download failures are printed and swallowed, so a failed image download still lets
 * the text notification go out.
 */
package business.visiting.card.maker.pushnotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.StrictMode
import android.text.format.DateUtils
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import business.visiting.card.maker.R
import business.visiting.card.maker.activities.SplashActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class FirebaseService : FirebaseMessagingService() {
    /**
     * The refreshed token is neither stored nor sent anywhere here; only the superclass handler
     * runs.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        super.onMessageReceived(remoteMessage)

        // Every received message goes through generateNotification, which stops at once when the
        // message has no notification payload.
        generateNotification(remoteMessage)
    }

    private fun generateNotification(remoteMessage: RemoteMessage) {
        // A data-only message has no notification payload, so nothing is built or shown for it.
        val notification = remoteMessage.notification ?: return
        try {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // The builder below gets the same id, so on Android O and later the notification posts
            // to this channel. Recreating a channel with an existing id does not change its
            // importance or sound, so those settings only take effect the first time.
            val channel_id = "11111" // The id of the channel.

            try {
                val name: CharSequence = resources.getString(R.string.app_name)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(channel_id, name, importance)
                    // Configure the notification channel.
                    mChannel.description = "Application_name Alert"
                    // The channel's current audio attributes are passed back unchanged; only the
                    // sound URI is set.
                    mChannel.setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        mChannel.audioAttributes
                    )
                    notificationManager.createNotificationChannel(mChannel)
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
            val builder = NotificationCompat.Builder(
                this,
                channel_id
            )
            val contentView = RemoteViews(
                packageName,
                R.layout.item_notification_expand
            )

            val collapsed = RemoteViews(
                packageName,
                R.layout.item_notification_coll
            )
            // Both branches fill the same views; the only difference is that the accent color is
            // set just on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.notification_icon)
                builder.color = ContextCompat.getColor(this, R.color.colorBlack)
                contentView.setImageViewResource(
                    R.id.big_icon, R.mipmap.ic_launcher
                )
               // The layout shows its own time of day, formatted for the device locale, because
               // setShowWhen(false) below hides the system timestamp.
               contentView.setTextViewText(
                    R.id.timestamp,
                    DateUtils.formatDateTime(
                        this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                    )
                )

                collapsed.setImageViewResource(
                    R.id.big_icon, R.mipmap.ic_launcher
                )
                collapsed.setTextViewText(
                    R.id.timestamp,
                    DateUtils.formatDateTime(
                        this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                    )
                )
            } else {
                builder.setSmallIcon(R.drawable.notification_icon)
                contentView.setImageViewResource(
                    R.id.big_icon, R.mipmap.ic_launcher
                )
                contentView.setTextViewText(
                    R.id.timestamp,
                    DateUtils.formatDateTime(
                        this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                    )
                )

                collapsed.setImageViewResource(
                    R.id.big_icon, R.mipmap.ic_launcher
                )
                collapsed.setTextViewText(
                    R.id.timestamp,
                    DateUtils.formatDateTime(
                        this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                    )
                )
            }

            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            try {
                contentView.setTextViewText(R.id.title_text, notification.title)
                contentView.setTextViewText(R.id.notification_message, notification.body)

                collapsed.setTextViewText(R.id.content_text, notification.body)
                collapsed.setTextViewText(R.id.title_text, notification.title)

                // The image is downloaded on the calling thread.
                val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                // permitAll lifts StrictMode thread checks for the rest of this thread, so the
                // blocking network read below is not flagged.
                StrictMode.setThreadPolicy(policy)
                // A payload without an image gives imageUrl null, whose toString is "null". URL
                // rejects that with MalformedURLException, which is caught below, so the
                // notification goes out without a picture.
                val url = URL(notification.imageUrl.toString())
                val input = url.openConnection().getInputStream()
                val bigPicture: Bitmap = BitmapFactory.decodeStream(input)
                input.close()

                // A builder keeps only its last style, so the DecoratedCustomViewStyle set below
                // replaces this one. The picture still reaches the expanded layout through the
                // bitmap set on its image view.
                builder
                    .setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bigPicture)
                            .setSummaryText(notification.body)
                    )
                contentView.setBitmap(R.id.notification_img, "setImageBitmap", bigPicture)

            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            builder.setCustomContentView(collapsed)
            builder.setCustomBigContentView(contentView)
            builder.setShowWhen(false)

            // This style wraps the custom layouts in the system header, showing the small icon and
            // app name.
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())


            builder.priority = NotificationCompat.PRIORITY_HIGH
            builder.setAutoCancel(true)
            // VISIBILITY_SECRET keeps the notification off the lock screen entirely.
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)

            // The millisecond clock is truncated to its low 32 bits, which may come out negative.
            // Two messages 5 ms apart get ids that differ by 5, so a new notification does not
            // replace an earlier one.
            val notificationId = System.currentTimeMillis().toInt()
            // The id doubles as the request code, so each notification gets its own PendingIntent.
            // FLAG_CANCEL_CURRENT cancels any earlier matching one before creating it.
            val pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            builder.setContentIntent(pendingIntent)
            // This sound applies only below Android O; from O onward the channel's sound is used.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            notificationManager.notify(notificationId, builder.build())
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }
}
