/*
 * Checks the app's notification and ad entry points under Robolectric. FirebaseService is built
 * and started with the intent a Firebase message arrives in. AlarmService is run on its
 * IntentService worker looper, and it posts a reminder. The splash screen's trip to the background
 * and back is followed through the log. Posted notifications come from the shadow
 * NotificationManager; their RemoteViews are inflated into a FrameLayout to read titles, texts and
 * images.
 */
package business.visiting.card.maker

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import business.visiting.card.maker.activities.SplashActivity
import business.visiting.card.maker.notifications.AlarmService
import business.visiting.card.maker.pushnotification.FirebaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationsAndAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the notifications posted up to that moment rather than an
     * earlier snapshot.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun deliver(title: String, body: String, image: String? = null) {
        // The gcm.notification.* extras carry a notification message's title, body and optional
        // image; a message without them is data only.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body)
        if (image != null) intent.putExtra("gcm.notification.image", image)
        Robolectric.buildService(FirebaseService::class.java, intent).create().startCommand(0, 1)
        // the notification id is the post time in ms: let the clock move on between messages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Applying RemoteViews inflates their layout into real views under a parent, so findViewById
     * can read them.
     */
    private fun shown(views: RemoteViews) = views.apply(app, FrameLayout(app))

    private fun text(views: RemoteViews, id: Int) = shown(views).findViewById<TextView>(id).text.toString()

    @Test
    fun pushMessagesArePostedAsCustomNotificationsOpeningTheApp() {
        val png = File(app.cacheDir, "push.png")
        png.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        deliver("Hello", "A plain message")
        deliver("New templates", "Now with a picture", "file://" + png.path)

        // Sorting by post time puts the plain message first; the one-second idle in deliver()
        // keeps the two times, and so the ids, apart.
        val (plain, pictured) = posted.sortedBy { it.`when` }.also { assertEquals(2, it.size) }
        assertEquals("Hello", text(plain.contentView, R.id.title_text))
        assertEquals("A plain message", text(plain.contentView, R.id.content_text))
        // A message with an image is shown through the big content view, with its body in
        // notification_message rather than content_text.
        assertEquals("New templates", text(pictured.bigContentView, R.id.title_text))
        assertEquals("Now with a picture", text(pictured.bigContentView, R.id.notification_message))
        assertNotNull(shown(pictured.bigContentView).findViewById<ImageView>(R.id.notification_img).drawable)
        // Tapping the plain notification opens SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(plain.contentIntent).savedIntent.component!!.className)

        // a data-only message carries no notification to show
        Robolectric.buildService(FirebaseService::class.java, Intent("com.google.firebase.MESSAGING_EVENT").putExtra("offer", "new")).create().startCommand(0, 1)
        // Still two: the data-only message posted nothing.
        assertEquals(2, posted.size)
    }

    @Test
    fun alarmPostsTheReminder() {
        // The worker looper is then found by its thread name, which IntentService builds from the
        // service's name.
        Robolectric.buildService(AlarmService::class.java, Intent()).create().startCommand(0, 1)
        // IntentService handles the intent on its own worker looper
        shadowOf(ShadowLooper.getAllLoopers().first { it.thread.name == "IntentService[AlarmService]" }).idle()

        val reminder = posted.single()
        // The reminder sets the standard title and text extras, with the app name as its title.
        assertEquals(app.getString(R.string.app_name), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Stay tuned with us and enjoy App !", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun returnFromBackgroundAsksForAnAppOpenAd() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The first second lets the splash settle; clearing the log afterwards keeps only lines
        // from the return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowLog.clear()

        // Pause, stop, restart and resume play out leaving the app and coming back, the point at
        // which an app-open ad is requested.
        splash.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        splash.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // the ads stand-in answers every load with "no fill", which MyApp's loader logs
        assertTrue(ShadowLog.getLogsForTag("Messenger").any { it.msg.startsWith("onAdFailedToLoad") })
    }
}
