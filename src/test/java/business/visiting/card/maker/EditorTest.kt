/*
 * Exercises EditingActivity end to end under Robolectric with native graphics. It opens the editor
 * either from template 0 or from the single saved card folder. It drives the right panel, the
 * format list and the option list by tapping rows found by their label, answers AlertDialogs, and
 * moves or scales items with synthetic MotionEvents. Checks then read the card views, the saved
 * files and the activities started. A card saved by one editor is reopened through fromSaved(),
 * which needs exactly one folder under cacheDir/CardMakerPro; setUp empties that folder first.
 */
package business.visiting.card.maker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Environment
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import business.visiting.card.maker.activities.EditingActivity
import business.visiting.card.maker.activities.PreviewActivity
import business.visiting.card.maker.activities.SavedCardActivity
import business.visiting.card.maker.common.CommonUtilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The card editor (issues 4-6), driven through its panels, lists, dialogs and touches. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each save makes one sub-folder here, holding the thumbnails, full pictures and
     * SavedViewConfig.json.
     */
    private val savedRoot = File(app.cacheDir, "CardMakerPro")

    @Before
    fun setUp() {
        // AsyncTask's background part runs on the calling thread; its onPostExecute waits for idle()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Removes cards saved by an earlier test, so savedRoot.list() holds only this test's save.
        savedRoot.deleteRecursively()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(intent: Intent): EditingActivity =
        Robolectric.buildActivity(EditingActivity::class.java, intent).setup().get().also { idle() }

    /**
     * ItemPos 0 selects the first template; the IsFrom value decides whether the editor fills its
     * cards from a template or from a saved folder.
     */
    private fun fromTemplate() = open(Intent(app, EditingActivity::class.java).putExtra("IsFrom", "IsFromTemplateList").putExtra("ItemPos", 0))

    /**
     * single() throws if nothing or more than one card was saved, so call this only after exactly
     * one save().
     */
    private fun fromSaved() = open(Intent(app, EditingActivity::class.java).putExtra("IsFrom", "IsFromSavedCardList")
        .putExtra("SavedDirName", savedRoot.list()!!.single()))

    /**
     * pos is an index among the RecyclerView's laid-out children, not an adapter position, so only
     * rows on screen are reachable. A row without its own click listener passes the click to its
     * first child, so such a row must be a ViewGroup.
     */
    private fun tap(a: Activity, rvId: Int, pos: Int) {
        val row = a.findViewById<RecyclerView>(rvId).getChildAt(pos)
        (if (row.hasOnClickListeners()) row else (row as ViewGroup).getChildAt(0)).performClick()
        idle()
    }

    private fun tap(a: Activity, rvId: Int, name: String) {
        val rv = a.findViewById<RecyclerView>(rvId)
        // Picks the first laid-out row whose tvItem text equals name exactly; first() throws if
        // none does, e.g. asking for "Front Side" after that entry was renamed "Back Side".
        tap(a, rvId, (0 until rv.childCount).first { rv.getChildAt(it).findViewById<TextView>(R.id.tvItem).text == name })
    }

    private fun panel(a: Activity, name: String) = tap(a, R.id.rvRightPanel, name)
    private fun tool(a: Activity, name: String) = tap(a, R.id.rvFormatList, name)
    private fun option(a: Activity, pos: Int) = tap(a, R.id.rvOptionList, pos)
    /**
     * Setting progress in code still calls the SeekBar's change listener (with fromUser false),
     * and the listener is what applies the value to the selected item.
     */
    private fun seek(a: Activity, value: Int) { a.findViewById<SeekBar>(R.id.sbValue).progress = value }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Presses the latest dialog's positive button and returns its message. */
    private fun confirm(): String {
        val dialog = latestDialog()
        val message = shadowOf(dialog).message.toString()
        // The positive button's listener runs and the dialog closes; idle() lets posted work
        // finish before the caller checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }

    /**
     * The dialog's custom view must be the EditText itself, not a layout holding it, or the cast
     * fails.
     */
    private fun enterText(text: String) {
        (shadowOf(latestDialog()).view as EditText).setText(text)
        confirm()
    }

    /**
     * xy holds one x,y pair per pointer, e.g. (0f, 0f, 100f, 0f) gives two pointers, ids 0 and 1,
     * at x 0 and x 100.
     */
    private fun touch(v: View, action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        // dispatchTouchEvent routes the event to the view's OnTouchListener, the MultiTouch set on
        // each item.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun save(a: EditingActivity) {
        panel(a, "Save")
        // Save sets IsDataUpdated true, starts SavedCardActivity and finishes the editor; checking
        // all three confirms the save completed before fromSaved() reads it.
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("IsDataUpdated", false))
        assertEquals(SavedCardActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    /**
     * Red, green and blue must each be within 2 of expected, alpha ignored, since drawn and
     * PNG-encoded pixels can differ slightly; a failure prints the actual colour in hex.
     */
    private fun assertNear(expected: Int, actual: Int) =
        assertTrue("${Integer.toHexString(actual)}", listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(expected) - it(actual)) <= 2 })

    /**
     * Only direct children of the card are read, in child order; other view types are skipped.
     */
    private fun texts(v: ViewGroup) = (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<AppCompatTextView>()
    private fun images(v: ViewGroup) = (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<AppCompatImageView>()

    @Test
    fun cardSavedFromTemplateListsInSavedCardsWithPictures() {
        val a = fromTemplate()
        // Template 0 puts two texts on the front and three on the back, and each back text has the
        // ViewTypeText tag and the MultiTouch listener.
        assertEquals(listOf("John Smith", "Marketing Manager"), texts(a.clFrontCard).map { it.text.toString() })
        assertEquals(3, texts(a.clBackCard).size)
        assertTrue(texts(a.clBackCard).all { it.tag == "ViewTypeText" && shadowOf(it).onTouchListener is EditingActivity.MultiTouch })
        // The cards and the grid take the picture's size; the back side waits INVISIBLE
        val picture = a.findViewById<View>(R.id.ivFrontCard)
        // The front card takes the picture's width and height, and the grid overlay takes its
        // width.
        assertTrue(picture.width > 0 && a.clFrontCard.width == picture.width && a.clFrontCard.height == picture.height)
        assertEquals(picture.width, a.findViewById<View>(R.id.ivGrid).width)
        assertEquals(View.INVISIBLE, a.clBackCard.visibility)
        save(a)

        val dir = savedRoot.listFiles()!!.single()
        for (f in listOf("FrontCardThumb.png", "FrontCardOriginal.png", "BackCardThumb.png", "BackCardOriginal.png", "SavedViewConfig.json")) {
            assertTrue(f, File(dir, f).length() > 0)
        }
        val thumb = BitmapFactory.decodeFile(File(dir, "FrontCardThumb.png").path)
        assertEquals(picture.width, thumb.width)
        // Near the bottom-right corner the thumbnail shows the template background. Pixels with
        // red below 90 count drawn text, so more than 20 means text reached the picture.
        assertNear(Color.rgb(244, 214, 214), thumb.getPixel(thumb.width - 2, thumb.height - 2))
        val dark = (0 until thumb.width).sumOf { x -> (0 until thumb.height).count { y -> Color.red(thumb.getPixel(x, y)) < 90 } }
        assertTrue("text drawn", dark > 20)
        // The original picture is twice the on-screen width; the thumbnail is the on-screen width.
        assertEquals(2 * picture.width, BitmapFactory.decodeFile(File(dir, "FrontCardOriginal.png").path).width)

        val saved = Robolectric.buildActivity(SavedCardActivity::class.java).setup().get()
        idle()
        assertEquals(1, saved.findViewById<RecyclerView>(R.id.rvSavedCardsList).adapter!!.getItemCount())
    }

    @Test
    fun textToolsFormatAndReopenRestoresOnItsSide() {
        val a = fromTemplate()
        panel(a, "Clean")
        // Clean asks first; after confirming, the front card has no children at all.
        assertEquals("Are you sure do you want to clean this screen?", confirm())
        assertEquals(0, a.clFrontCard.childCount)
        panel(a, "Text")
        tool(a, "Edit")
        enterText("First")
        // Without clearing the selection, the next Edit would change First (Edit prefills the
        // selected item's text) instead of adding a new item.
        a.clFrontCard.performClick()                 // a tap on the card clears the selection
        tool(a, "Edit")
        enterText("Second")
        val (first, second) = texts(a.clFrontCard)
        assertEquals("Second", second.text.toString())
        assertTrue(second.tag == "ViewTypeText")

        // Down at (0,0) then a move to (30,20) drags the item by 30 and 20. A second pointer then
        // goes down 100 apart; moving it to 200 apart gives scale 200 / 100 = 2, while x and y
        // stay at 30 and 20.
        touch(second, MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(second, MotionEvent.ACTION_MOVE, 30f, 20f)
        touch(second, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 0f, 100f, 0f)
        touch(second, MotionEvent.ACTION_MOVE, 0f, 0f, 200f, 0f)
        assertEquals(30f, second.x, 0f)
        assertEquals(20f, second.y, 0f)
        assertEquals(2f, second.scaleX, 0.001f)

        tool(a, "Edit")
        assertEquals("Second", (shadowOf(latestDialog()).view as EditText).text.toString())
        enterText("Sales Lead")
        tool(a, "Size"); seek(a, 20)
        // Option 0 is the first entry of textStyleClassArrayList; its font, made bold by the Align
        // tools, is what the reopened item must carry.
        tool(a, "Style"); option(a, 0)
        val font = CommonUtilities.textStyleClassArrayList[0]
        tool(a, "Align")
        for (name in listOf("Right", "Bold", "Underlined", "Strike")) tap(a, R.id.rvOptionList, name)
        // Line Space and Text Space are reached from the Align options and set by the seek bar.
        // After reopening, 6 is lineSpacingExtra 6, 10 is letterSpacing 0.1, and opacity 50 is
        // alpha 0.5.
        tap(a, R.id.rvOptionList, "Line Space"); seek(a, 6)
        tool(a, "Align"); tap(a, R.id.rvOptionList, "Text Space"); seek(a, 10)
        tool(a, "Opacity"); seek(a, 50)
        tool(a, "Color"); option(a, 2)

        panel(a, "Front Side")                          // the back side shows
        // Tapping "Front Side" shows the back and renames that entry "Back Side" in the shared
        // list; saving while the back shows checks that front edits are still kept.
        assertEquals("Back Side", CommonUtilities.rightPanelClassArrayList[0].name)
        assertEquals(View.VISIBLE, a.clBackCard.visibility)
        assertEquals(View.INVISIBLE, a.clFrontCard.visibility)
        save(a)

        val b = fromSaved()
        assertEquals(3, texts(b.clBackCard).size)
        val (r1, r2) = texts(b.clFrontCard)
        assertEquals("First", r1.text.toString())
        // The untouched First item keeps a normal typeface and no underline or strike, so
        // formatting stayed on the selected item.
        assertEquals(Typeface.NORMAL, r1.typeface.style)
        assertEquals("Sales Lead", r2.text.toString())
        assertEquals(30f, r2.x, 0f); assertEquals(20f, r2.y, 0f)
        assertEquals(2f, r2.scaleX, 0.001f); assertEquals(2f, r2.scaleY, 0.001f)
        // Size 20 on the seek bar comes back as textSize 20.
        assertEquals(20f, r2.textSize, 0.01f)
        assertEquals(Typeface.create(font.fontTypeFace, Typeface.BOLD), r2.typeface)
        assertEquals(font.name, r2.contentDescription)     // kept for the next save
        assertEquals(Gravity.RIGHT or Gravity.CENTER_VERTICAL, r2.gravity)
        assertTrue(r2.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        assertTrue(r2.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertFalse(r1.paintFlags and (Paint.UNDERLINE_TEXT_FLAG or Paint.STRIKE_THRU_TEXT_FLAG) != 0)
        assertEquals(6f, r2.lineSpacingExtra, 0f)
        assertEquals(1f, r2.lineSpacingMultiplier, 0f)
        assertEquals(0.1f, r2.letterSpacing, 0.0001f)
        assertEquals(0.5f, r2.alpha, 0f)
        assertEquals(app.resources.getIntArray(R.array.colors_array)[2], r2.currentTextColor)
        // Restored items get the touch listener again: a 5 px drag moves x from 30 to 35.
        touch(r2, MotionEvent.ACTION_DOWN, 0f, 0f)      // restored items still move
        touch(r2, MotionEvent.ACTION_MOVE, 5f, 0f)
        assertEquals(35f, r2.x, 0f)

        panel(b, "Text")
        tool(b, "Delete")
        assertEquals("Are you sure do you want to remove this item?", confirm())
        // Delete removes the item last touched, Sales Lead, after confirmation.
        assertEquals(listOf(r1), texts(b.clFrontCard))
    }

    @Test
    fun iconShapeLogoToolsDuplicateAndReopen() {
        val a = fromTemplate()
        panel(a, "Front Side")                          // work on the back side
        panel(a, "Icon")
        // Each Icon pick adds a new image to the back card; two picks give two images with
        // distinct ids.
        tool(a, "Icon"); option(a, 0)
        tool(a, "Icon"); option(a, 1)
        val (icon, icon2) = images(a.clBackCard)
        assertEquals("ViewTypeIcon", icon2.tag)
        assertNotEquals(icon.id, icon2.id)
        // Touching the first icon selects it, so Color, Size, Opacity and Duplicate act on it.
        touch(icon, MotionEvent.ACTION_DOWN, 0f, 0f)
        tool(a, "Color"); option(a, 5)
        val blue = app.resources.getIntArray(R.array.colors_array)[5]
        // The colour int is kept as a decimal string in contentDescription, and it survives saving
        // and reopening (checked below).
        assertEquals(blue.toString(), icon.contentDescription)
        tool(a, "Size"); seek(a, 80)
        tool(a, "Opacity"); seek(a, 60)
        tool(a, "Duplicate")
        assertEquals("Are you sure do you want to duplicate this item?", confirm())
        val copy = images(a.clBackCard)[2]
        // The copy keeps the colour, the 80x80 size from seek 80 and alpha 0.6 from opacity 60,
        // and sits 20 px to the right of the original.
        assertEquals(listOf(blue.toString(), 80, 80, 0.6f, 20f), listOf(copy.contentDescription, copy.layoutParams.width, copy.layoutParams.height, copy.alpha, copy.x - icon.x))
        assertNotEquals(icon.id, copy.id)
        panel(a, "Shape"); tool(a, "Shape"); option(a, 0)
        assertEquals("ViewTypeShape", images(a.clBackCard)[3].tag)
        panel(a, "Logo"); tool(a, "Logo"); option(a, 0)
        tool(a, "Color"); option(a, 2)
        idle()
        save(a)

        val b = fromSaved()
        assertEquals(0, images(b.clFrontCard).size)
        val restored = images(b.clBackCard)
        // Reopening keeps the saved order: three icons, the shape, then the logo. The coloured
        // copy and the logo have colour filters; the uncoloured second icon has none.
        assertEquals(listOf("ViewTypeIcon", "ViewTypeIcon", "ViewTypeIcon", "ViewTypeShape", "ViewTypeLogo"), restored.map { it.tag })
        assertEquals(listOf(80, 80), listOf(restored[2].layoutParams.width, restored[2].layoutParams.height))
        assertEquals(0.6f, restored[2].alpha, 0f)
        assertTrue(restored[2].colorFilter != null && restored[4].colorFilter != null && restored[1].colorFilter == null)
        assertEquals(blue.toString(), restored[2].contentDescription)
        assertTrue(restored.all { it.drawable != null })

        panel(b, "Front Side")                          // back side shows again
        panel(b, "Icon")
        // Delete needs a selection: touching restored[1] selects it, leaving four images.
        touch(restored[1], MotionEvent.ACTION_DOWN, 0f, 0f)
        tool(b, "Delete")
        assertEquals("Are you sure do you want to remove this item?", confirm())
        assertEquals(4, images(b.clBackCard).size)
        panel(b, "Clean")
        confirm()
        // Clean empties only the side shown, the back; the front keeps its two texts.
        assertEquals(0, b.clBackCard.childCount)
        assertEquals(2, b.clFrontCard.childCount)
    }

    @Test
    fun toolsNeedSelectionTextAndItems() {
        val a = fromTemplate()
        panel(a, "Text")
        tool(a, "Size")
        // With nothing selected, Size shows a toast and the seek bar stays hidden.
        assertEquals("Please select item first.", ShadowToast.getTextOfLatestToast())
        assertFalse(a.findViewById<View>(R.id.sbValue).isShown)
        tool(a, "Edit")
        // Whitespace-only text is refused with a toast and adds nothing, so the front still has
        // two items.
        enterText("   ")
        assertEquals("Please enter some text.", ShadowToast.getTextOfLatestToast())
        assertEquals(2, a.clFrontCard.childCount)
        // A text item selected is not an icon
        touch(a.clFrontCard.getChildAt(0), MotionEvent.ACTION_DOWN, 0f, 0f)
        panel(a, "Icon")
        ShadowToast.reset()
        // A selected text is not an icon, so an icon tool still reports no selection.
        tool(a, "Color")
        assertEquals("Please select item first.", ShadowToast.getTextOfLatestToast())
        panel(a, "Clean"); confirm()
        ShadowToast.reset()
        panel(a, "Clean")
        // With the side already empty, Clean toasts instead of opening a dialog.
        assertEquals("There are no items in editor.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAsksBeforeLeaving() {
        val a = fromTemplate()
        a.onBackPressed()
        assertEquals("Are you sure do you want to exit?", shadowOf(latestDialog()).message)
        // Showing the exit dialog does not finish the editor; confirming does. The extra is read
        // with default true, so an absent extra would fail the check.
        assertFalse(a.isFinishing)
        confirm()
        assertTrue(a.isFinishing)
        assertFalse(shadowOf(a).resultIntent.getBooleanExtra("IsDataUpdated", true))
        val b = fromTemplate()
        // The toolbar's back image asks the same question.
        b.findViewById<View>(R.id.imgBack).performClick()
        assertEquals("Are you sure do you want to exit?", shadowOf(latestDialog()).message)
    }

    @Test
    fun previewShowsTheSideShown() {
        val a = fromTemplate()
        panel(a, "Preview")
        var started = shadowOf(a).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, started.component!!.className)
        // Preview writes the side shown to a file and passes its path. After switching sides the
        // file is BackCardPreview.png, whose corner pixel matches the back background.
        assertTrue(started.getStringExtra("CardPreviewPath")!!.endsWith("FrontCardPreview.png"))
        panel(a, "Front Side")
        panel(a, "Preview")
        started = shadowOf(a).nextStartedActivity
        val path = started.getStringExtra("CardPreviewPath")!!
        assertTrue(path.endsWith("BackCardPreview.png"))
        assertNear(Color.rgb(232, 195, 195), BitmapFactory.decodeFile(path).getPixel(2, 2))
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, started).setup().get()
        assertTrue(preview.findViewById<AppCompatImageView>(R.id.ivPreview).drawable != null)
    }

    @Test
    fun downloadAndShareBothSides() {
        val a = fromTemplate()
        a.findViewById<View>(R.id.imgDownload).performClick()
        idle()
        assertEquals("Card downloaded successfully..", ShadowToast.getTextOfLatestToast())
        // Download writes both sides into external storage's SavedCard folder.
        val files = File(Environment.getExternalStorageDirectory(), "SavedCard").list()!!
        assertTrue(files.any { it.endsWith("FrontCardPreview.png") } && files.any { it.endsWith("BackCardPreview.png") })

        a.findViewById<View>(R.id.imgShare).performClick()
        idle()
        // Share wraps an ACTION_SEND_MULTIPLE carrying both sides' URIs in a chooser.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        @Suppress("DEPRECATION")
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
    }
}
