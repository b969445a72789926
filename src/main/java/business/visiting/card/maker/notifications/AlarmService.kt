/*
 * Posts one app notification each time the service handles an intent, and ignores what the intent
 * contains. Tapping the notification opens MainActivity. Because the ID is fixed, each new post
 * replaces the earlier notification instead of adding another. Any exception while building or
 * posting is printed and swallowed.
 */
package business.visiting.card.maker.notifications

import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import business.visiting.card.maker.R
import business.visiting.card.maker.activities.MainActivity

class AlarmService : IntentService("AlarmService"){

    companion object{
        private const val NOTIFICATION_ID : Int = 1
    }


    override fun onHandleIntent(intent: Intent?) {
        try {
            val mContext = applicationContext
            val mgr = mContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val msgIntent = Intent(mContext, MainActivity::class.java)
            // CLEAR_TOP closes any activities above an existing MainActivity instead of stacking a
            // second copy.
            msgIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 before
            // this one is made.
            val pendingNotificationIntent = PendingIntent.getActivity(mContext, 0, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            val appIcon = BitmapFactory.decodeResource(mContext.resources, R.mipmap.ic_launcher)
            val builder = NotificationCompat.Builder(this)

            // Both branches set the same small icon; only Lollipop and newer also get the accent
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.notification_icon)
                builder.color = mContext.resources.getColor(R.color.colorTheme)
            } else {
                builder.setSmallIcon(R.drawable.notification_icon)
            }

            builder.setContentTitle(mContext.resources.getString(R.string.app_name))
            builder.setContentText("Stay tuned with us and enjoy App !")
            builder.setLargeIcon(appIcon)
            builder.setAutoCancel(true)
            builder.setContentIntent(pendingNotificationIntent)
            mgr.notify(NOTIFICATION_ID, builder.build())
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }
}
