package business.visiting.card.maker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command: does a phone launcher's part and no more. It starts the app through
 * the manifest's launcher intent (MyApp, then the launcher activity), lets the splash's timers run
 * until the next screen opens, and writes a PNG picture of each screen it reaches under target/.
 * Not run by the test command (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Installed before the first screen opens, because billing setup without it shows an error
        // dialog, as BillingTest checks.
        installPlayStoreStandIn()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        // The loop ends when a screen starts no other activity within its idle time.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            screen++
            writePicture(activity, "screen-$screen-${type.simpleName}.png")
            // Seven seconds of main-looper time lets the splash's timers fire before the next
            // started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun writePicture(activity: Activity, name: String) {
        // Runs posted main-thread work first, so the picture shows the screen after it settles.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // target/ must already exist, because FileOutputStream does not create folders.
        val file = File("target", name)
        // PNG is lossless, so the quality value of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen ${activity.javaClass.simpleName}: ${file.absolutePath}")
    }
}
