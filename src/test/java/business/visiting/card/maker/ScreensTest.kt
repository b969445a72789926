/*
 * Robolectric tests that start each screen activity and drive it through clicks, popup-menu
 * callbacks, dialog buttons and permission results. Each test then checks the intents started, the
 * toasts, the dialogs, the views shown and the files written. setUp makes AsyncTask background
 * work run on the calling thread, so a screen's results reach its views only after idle() drains
 * the main looper. savedCard writes fixture folders under cache/CardMakerPro, and a test writes
 * them before openSavedCards because the list is read when that screen opens. The menu-action
 * tests call grantStorage first; the permission test leaves it out and answers the request by
 * hand.
 */
package business.visiting.card.maker

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import business.visiting.card.maker.activities.EditingActivity
import business.visiting.card.maker.activities.MainActivity
import business.visiting.card.maker.activities.PreviewActivity
import business.visiting.card.maker.activities.SavedCardActivity
import business.visiting.card.maker.activities.SplashActivity
import business.visiting.card.maker.activities.TemplateActivity
import business.visiting.card.maker.custom.TouchImageView
import business.visiting.card.maker.notifications.AlarmService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Jobs 1, 2, 3, 5 and 7: splash, main screen, template list, preview and saved cards. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Base names of the four PNGs in every saved-card folder, in the order savedCard colours them.
     */
    private val cards = listOf("FrontCardThumb", "FrontCardOriginal", "BackCardThumb", "BackCardOriginal")

    @Before
    fun setUp() {
        // The screens' AsyncTasks run their background part at once; onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // As on a phone, the public Pictures folder lies inside external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    /**
     * Runs every task already due on the main looper without moving the clock; delayed posts need
     * idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Grants both storage permissions to the application, so the screens' permission checks pass
     * without a request.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * A 40x20 picture of one flat colour, so any pixel read back equals color and the preview test
     * can check width 40; PNG is lossless and ignores the quality of 100.
     */
    private fun png(file: File, color: Int) {
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A saved card as the editor leaves it: a folder under cache/CardMakerPro with four PNGs. */
    private fun savedCard(name: String): File {
        val dir = File(app.cacheDir, "CardMakerPro/$name")
        dir.mkdirs()
        // Indexes 0 and 1 are FrontCardThumb and FrontCardOriginal, so front pictures come out red
        // and back pictures blue, which the pixel checks rely on.
        cards.forEachIndexed { i, f -> png(File(dir, "$f.png"), if (i < 2) Color.RED else Color.BLUE) }
        return dir
    }

    private fun openSavedCards(): SavedCardActivity {
        // setup() runs create, start, resume and makes the activity visible; idle() then lets
        // posted results such as onPostExecute reach the list.
        val activity = Robolectric.buildActivity(SavedCardActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Returns the RecyclerView itself; its childCount counts the row views it has laid out.
     */
    private fun rows(activity: Activity, listId: Int) = activity.findViewById<RecyclerView>(listId)

    /**
     * Opens the row's overflow popup, then calls the popup's item listener directly with the
     * chosen item, as a tap would, and idles so the work that tap posts finishes.
     */
    private fun tapMenu(activity: SavedCardActivity, row: Int, itemId: Int) {
        rows(activity, R.id.rvSavedCardsList).getChildAt(row).findViewById<View>(R.id.ivMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        idle()
    }

    /**
     * Removes a started intent from the shadow's record, so a later call sees a start not yet
     * read; it gives null once none are left.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun splashOpensDatabaseAndReachesMainScreen() {
        // setup() alone must create the database file, while the move to the main screen is
        // checked only after idleFor moves the clock 6 s and runs what falls due.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(app.getDatabasePath("CardMaker.db").exists())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenOpensBothScreensAndSchedulesTheDailyReminder() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnCreateCard).performClick()
        assertEquals(TemplateActivity::class.java.name, nextStarted(main).component!!.className)
        main.findViewById<View>(R.id.btnSavedCards).performClick()
        assertEquals(SavedCardActivity::class.java.name, nextStarted(main).component!!.className)

        // single() fails unless opening the main screen scheduled exactly one alarm; it must
        // repeat daily and fire a service PendingIntent aimed at AlarmService.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertTrue(shadowOf(alarm.operation).isServiceIntent)
        assertEquals(AlarmService::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun mainScreenExitsOnlyOnSecondBackWithinTwoSeconds() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals("Click back again to Exit...", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // 2100 ms passes the 2 s window, so the next press counts as a first press again; only the
        // third press, right after the second, finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun templateListShowsAllTemplatesAndTapOpensEditor() {
        val activity = Robolectric.buildActivity(TemplateActivity::class.java).setup().get()
        idle()
        val list = rows(activity, R.id.rvTemplateList)
        // All 38 templates are laid out at once, and the last one (index 37) already shows its
        // back picture after one idle().
        assertEquals(38, list.childCount)
        assertNotNull(list.getChildAt(37).findViewById<ImageView>(R.id.imgBack).drawable)

        // A tap on the front of row 4 must pass position 4 unchanged to the editor, together with
        // the source tag.
        list.getChildAt(4).findViewById<View>(R.id.imgFront).performClick()
        val editor = nextStarted(activity)
        assertEquals(EditingActivity::class.java.name, editor.component!!.className)
        assertEquals("IsFromTemplateList", editor.getStringExtra("IsFrom"))
        assertEquals(4, editor.getIntExtra("ItemPos", -1))

        activity.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Points the intent at PreviewActivity before building, because callers pass intents without a
     * component.
     */
    private fun preview(intent: Intent): PreviewActivity =
        Robolectric.buildActivity(PreviewActivity::class.java, intent.setClass(app, PreviewActivity::class.java)).setup().get()

    /**
     * Casts the drawable to BitmapDrawable, so the test fails with a cast error if ivPreview holds
     * any other kind of drawable.
     */
    private fun shownBitmap(activity: Activity) =
        (activity.findViewById<ImageView>(R.id.ivPreview).drawable as BitmapDrawable).bitmap

    @Test
    fun previewShowsTemplateSideOrEditedPictureAndCloses() {
        // ItemPos 2 with IsFrontCard false must show Templates/03/back_side_03.png: the folder
        // number is the position plus one, two digits wide.
        val side = preview(Intent().putExtra("IsFrom", "IsFromTemplateList").putExtra("ItemPos", 2).putExtra("IsFrontCard", false))
        val expected = app.assets.open("Templates/03/back_side_03.png").use { BitmapFactory.decodeStream(it) }
        assertEquals(expected.getPixel(0, 0), shownBitmap(side).getPixel(5, 5))
        side.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(side.isFinishing)

        val file = File(app.cacheDir, "preview.png")
        png(file, Color.GREEN)
        // From the editor, the file at CardPreviewPath is shown at its own size: the 40 px wide
        // green PNG stays 40 px wide and green.
        val picture = preview(Intent().putExtra("IsFrom", "IsFromEditing").putExtra("CardPreviewPath", file.path))
        assertEquals(40, shownBitmap(picture).width)
        assertEquals(Color.GREEN, shownBitmap(picture).getPixel(1, 1))
    }

    @Test
    fun savedCardsAreListedOrNoCardTextShows() {
        // With no CardMakerPro folders at all, the empty-state text must be visible.
        val empty = openSavedCards()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tvNoCardFound).visibility)

        savedCard("Card_1")
        savedCard("Card_2")
        // A folder without the PNGs must not become a row, so the two rows can only be Card_1 and
        // Card_2.
        File(app.cacheDir, "CardMakerPro/Incomplete").mkdirs()
        val activity = openSavedCards()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoCardFound).visibility)
        assertEquals(2, rows(activity, R.id.rvSavedCardsList).childCount)
    }

    /** Two fingers through (200, 200), `halves[0]` px each side of it, then moving to the next distances. */
    private fun pinch(view: View, vararg halves: Float) {
        // Pointer ids 0 and 1 are fingers; pointer i sits at x = 200 + (2i − 1)·half, so half 100
        // puts them at 100 and 300, a span of 200.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun event(action: Int, pointers: Int, half: Float) = MotionEvent.obtain(0, 0, action, pointers, props,
            Array(pointers) { MotionEvent.PointerCoords().apply { x = 200f + (2 * it - 1) * half; y = 200f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, halves[0]))
        // The new pointer's index, 1, is carried in the bits above ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, halves[0]))
        for (half in halves.drop(1)) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, half))
    }

    @Test
    fun tappingASideOpensTheZoomablePreview() {
        grantStorage()
        savedCard("Card_1")
        val activity = openSavedCards()
        // Tapping the back side must open a dialog whose TouchImageView shows the blue back
        // picture.
        rows(activity, R.id.rvSavedCardsList).getChildAt(0).findViewById<View>(R.id.imgBack).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val zoom = dialog.findViewById<TouchImageView>(R.id.touchImageView)
        assertEquals(Color.BLUE, (zoom.drawable as BitmapDrawable).bitmap.getPixel(1, 1))
        // MSCALE_X of the image matrix is the scale fitted before any gesture.
        val fitted = FloatArray(9).also { zoom.imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        pinch(zoom, 100f, 150f, 300f) // the first move starts the gesture, the second doubles the span
        val zoomed = FloatArray(9).also { zoom.imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        // The spans go 200, 300, 600; scaling counts from 300, so the expected scale is twice the
        // fitted one, within 1%.
        assertEquals(2 * fitted, zoomed, 0.01f * fitted)
        dialog.findViewById<View>(R.id.ivCloseDialog).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun editOpensEditorAndListReloadsWhenEditorSaved() {
        grantStorage()
        savedCard("Card_1")
        val activity = openSavedCards()
        tapMenu(activity, 0, R.id.my_col_edit)
        // Edit must start the editor for a result and name the folder Card_1 in SavedDirName.
        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditingActivity::class.java.name, editor.intent.component!!.className)
        assertEquals("Card_1", editor.intent.getStringExtra("SavedDirName"))

        // Card_2 appears only after the screen opened, so two rows prove the list is read again
        // when the result carries IsDataUpdated true.
        savedCard("Card_2")
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("IsDataUpdated", true))
        idle()
        assertEquals(2, rows(activity, R.id.rvSavedCardsList).childCount)
    }

    @Test
    fun deleteAsksThenRemovesFolderAndRow() {
        grantStorage()
        val dir = savedCard("Card_1")
        val activity = openSavedCards()
        tapMenu(activity, 0, R.id.my_col_delete)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        // The folder must survive until the positive button is pressed; only then do the folder,
        // the row and the empty state change.
        assertTrue(dir.exists())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dir.exists())
        assertEquals(0, rows(activity, R.id.rvSavedCardsList).childCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNoCardFound).visibility)
    }

    @Test
    fun saveToGalleryWritesBothPictures() {
        grantStorage()
        val dir = savedCard("Card_1")
        val activity = openSavedCards()
        tapMenu(activity, 0, R.id.my_col_save)
        // After setUp, Pictures lies inside external storage, so the gallery copies land in its
        // SavedCard folder.
        val files = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SavedCard").listFiles()!!
        assertEquals(2, files.size)
        for (side in listOf("Front", "Back"))
            // Each copy must be byte-equal to the card's Original PNG and end with _FrontCard.png
            // or _BackCard.png; single() also fails if two files match.
            assertArrayEquals(File(dir, "${side}CardOriginal.png").readBytes(), files.single { it.name.endsWith("_${side}Card.png") }.readBytes())
        assertEquals("Card downloaded successfully..", ShadowToast.getTextOfLatestToast())

        // a SavedCard folder that can't be written (a file stands in its place) is reported, not a crash
        files.forEach { it.delete() }
        // delete() succeeds because both copies were just removed; writeText then puts an empty
        // file where the folder was.
        files[0].parentFile!!.apply { delete(); writeText("") }
        tapMenu(activity, 0, R.id.my_col_save)
        assertEquals("Something went wrong. Please try again!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareStartsChooserWithTwoContentUris() {
        grantStorage()
        val dir = savedCard("Card_1")
        val activity = openSavedCards()
        tapMenu(activity, 0, R.id.my_col_share)
        val chooser = nextStarted(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val uris = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Both sides must be shared as content URIs, and the front one must read back, through the
        // content resolver, the exact bytes of FrontCardOriginal.png.
        assertEquals(listOf("content", "content"), uris.map { it.scheme })
        val front = app.contentResolver.openInputStream(uris[0])!!.use { it.readBytes() }
        assertArrayEquals(File(dir, "FrontCardOriginal.png").readBytes(), front)
    }

    @Test
    fun withoutPermissionRequestIsMadeRefusalShowsDialogAndGrantRunsTheTappedAction() {
        savedCard("Card_1")
        val activity = openSavedCards()
        tapMenu(activity, 0, R.id.my_col_share)
        // Without grants, share must request permissions with code 222 instead of acting.
        assertEquals(222, shadowOf(activity).lastRequestedPermission.requestCode)
        val permissions = shadowOf(activity).lastRequestedPermission.requestedPermissions
        val denied = PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(222, permissions, intArrayOf(denied, denied))
        assertEquals("Please allow all required permission to continue...",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // grantStorage comes before the granted result, so any permission check the screen makes
        // at that point also passes; the tapped share then runs and starts the chooser.
        grantStorage()
        val granted = PackageManager.PERMISSION_GRANTED
        activity.onRequestPermissionsResult(222, permissions, intArrayOf(granted, granted))
        idle()
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(activity).action)
    }

    @Test
    fun backReturnsToMainScreen() {
        val activity = openSavedCards()
        activity.findViewById<View>(R.id.imgBack).performClick()
        val main = nextStarted(activity)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TOP must be set; other flags may be set as well.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
    }
}
