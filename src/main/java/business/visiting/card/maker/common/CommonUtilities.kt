/*
 * Holds the shared state and helpers behind the card editor: option lists for the editing panels,
 * template lookups, saving and restoring a card's layout, and date, file and preference helpers.
 * Each list getter replaces its matching field on CommonUtilities with a fresh list and returns
 * it, so these fields hold whatever the last getter call built. Saving runs as a background task:
 * SaveCardPreview writes the front and back cards as PNGs plus a one-line JSON file describing
 * their child views. getStringDataFromSavedViewJsonFile reads that JSON back, and
 * addSavedViewToLayout rebuilds the views from it. Restored text only gets its font if
 * getTextStyleList has already filled textStyleClassArrayList.
 */
package business.visiting.card.maker.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import business.visiting.card.maker.R
import business.visiting.card.maker.activities.EditingActivity
import business.visiting.card.maker.activities.PreviewActivity
import business.visiting.card.maker.activities.SavedCardActivity
import business.visiting.card.maker.custom.CustomProgressDialog
import business.visiting.card.maker.pojo.AlignTextClass
import business.visiting.card.maker.pojo.ColorClass
import business.visiting.card.maker.pojo.FormatIconClass
import business.visiting.card.maker.pojo.FormatLogoClass
import business.visiting.card.maker.pojo.FormatShapeClass
import business.visiting.card.maker.pojo.FormatTextClass
import business.visiting.card.maker.pojo.IconShapeLogoClass
import business.visiting.card.maker.pojo.RightPanelClass
import business.visiting.card.maker.pojo.TemplateClass
import business.visiting.card.maker.pojo.TextStyleClass

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton of shared lists and helpers. Each list field is replaced by a new ArrayList whenever
 * its getter runs, so code that kept an old reference does not see later rebuilds.
 */
@Suppress("unused", "DEPRECATION")
object CommonUtilities {
    /*Create Template*/

    var templateClassArrayList = ArrayList<TemplateClass>()

    /**
     * Entries for the editor's side panel, rebuilt by getRightPanelList.
     */
    var rightPanelClassArrayList = ArrayList<RightPanelClass>()

    /*Text*/
    var formatTextClassArrayList = ArrayList<FormatTextClass>()
    /**
     * Font entries built by getTextStyleList; getTypeFaceFromTypefaceString searches this list, so
     * it must be filled before saved text is restored.
     */
    var textStyleClassArrayList = ArrayList<TextStyleClass>()
    /**
     * Alignment and decoration options for text, rebuilt by getAlignTextIconList.
     */
    var alignTextClassArrayList = ArrayList<AlignTextClass>()
    /**
     * Palette for text, one ColorClass per entry of R.array.colors_array.
     */
    var textColorClassArrayList = ArrayList<ColorClass>()

    /*Icon*/
    var formatIconClassArrayList = ArrayList<FormatIconClass>()
    /**
     * Icon asset URIs, rebuilt by getIconList.
     */
    var iconClassArrayList = ArrayList<IconShapeLogoClass>()
    /**
     * Separate palette objects for icons, so marking a colour selected here does not affect the
     * text, shape or logo palettes.
     */
    var iconColorClassArrayList = ArrayList<ColorClass>()

    /*Shape*/
    var formatShapeClassArrayList = ArrayList<FormatShapeClass>()
    /**
     * Shape asset URIs, rebuilt by getShapeList.
     */
    var shapeClassArrayList = ArrayList<IconShapeLogoClass>()
    /**
     * Palette for shapes, built from the same colour array as the other palettes.
     */
    var shapeColorClassArrayList = ArrayList<ColorClass>()

    /*Logo*/
    var formatLogoClassArrayList = ArrayList<FormatLogoClass>()
    /**
     * Logo asset URIs, rebuilt by getLogoList.
     */
    var logoClassArrayList = ArrayList<IconShapeLogoClass>()
    /**
     * Palette for logos, built from the same colour array as the other palettes.
     */
    var logoColorClassArrayList = ArrayList<ColorClass>()

    /*Internet connection check*/
    fun isOnline(context: Context): Boolean {
        // The `!!` on the next line throws if the system returns no connectivity service.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val netInfo = cm!!.activeNetworkInfo
        // Reports online when there is no active network only as false; a network that is still
        // connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    /*Show toast*/
    fun showToast(context: Context, msg: String) {
        // Short-duration toast; the context must be able to show UI.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /*This methods use for check storage permission*/
    fun checkRequiredPermission(context: Context): Boolean {
        // checkSelfPermission returns 0 when granted and -1 when denied, so the sum is 0 only when
        // both are granted. For example, granted read (0) plus denied write (-1) gives -1 and the
        // check fails.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /*Use for request storage permission*/
    fun requestRequiredPermission(appCompatActivity: AppCompatActivity) {
        // RequestCodePermission is the request code that the activity's onRequestPermissionsResult
        // receives for this request.
        ActivityCompat.requestPermissions(appCompatActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), CommonConstants.RequestCodePermission)
    }

    /*Use for show permission dialog*/
    fun showPermissionConfirmDialog(appCompatActivity: AppCompatActivity) {
        // Explains the need for permission first; only the Continue button goes on to
        // requestRequiredPermission, and Cancel just closes the dialog.
        val mBuilder = AlertDialog.Builder(appCompatActivity)
        mBuilder.setTitle("Permission")
        mBuilder.setMessage("Please allow all required permission to continue...")
        mBuilder.setPositiveButton("Continue") { dialog, _ ->
            dialog.dismiss()
            CommonUtilities.requestRequiredPermission(appCompatActivity)
        }
        mBuilder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        val mDialog = mBuilder.create()
        mDialog.show()
    }

    /*Ask for confirmation, then finish the activity with the update flag as result*/
    fun showAlertFinishOnClick(appCompatActivity: AppCompatActivity, isDataUpdated: Boolean) {
        // On Exit, returns RESULT_OK with the "IsDataUpdated" extra set from the flag, so the
        // launching activity can tell whether to refresh.
        val mBuilder = AlertDialog.Builder(appCompatActivity)
        mBuilder.setTitle("Confirm")
        mBuilder.setMessage("Are you sure do you want to exit?")
        mBuilder.setPositiveButton("Exit") { dialog, _ ->
            dialog.dismiss()
            val intent = Intent()
            intent.putExtra("IsDataUpdated", isDataUpdated)
            appCompatActivity.setResult(Activity.RESULT_OK, intent)
            appCompatActivity.finish()
        }
        mBuilder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        // Not cancelable, so back presses and touches outside the dialog do not dismiss it; the
        // user must pick Exit or Cancel.
        mBuilder.setCancelable(false)
        val mDialog = mBuilder.create()
        mDialog.show()
    }

    //*******************************************Template******************************************************************

    fun getTemplateList(context: Context): ArrayList<TemplateClass> {
        // Starts from an empty list on every call, so a failure part-way through returns only the
        // templates loaded before it.
        templateClassArrayList = ArrayList()
        try {
            // Each entry under the Templates asset folder is taken as one template folder.
            val templateAssetFiles = context.assets.list("Templates")!!
            // The sort is on strings, so the order is numeric only while the names are zero-padded
            // to the same width: "09" sorts before "10", but "9" would sort after "10".
            templateAssetFiles.sort()
            for (fileStr in templateAssetFiles) {
                val currentFileStr = "Templates/$fileStr/"
                // Both images must exist inside the folder; for folder "05" the paths are
                // Templates/05/front_side_05.png and Templates/05/back_side_05.png. A missing file
                // throws and stops the loop.
                val ims1 = context.assets.open(currentFileStr + "front_side_" + fileStr + ".png")
                val ims2 = context.assets.open(currentFileStr + "back_side_" + fileStr + ".png")
                val d1 = Drawable.createFromStream(ims1, null)
                val d2 = Drawable.createFromStream(ims2, null)
                ims1.close()
                ims2.close()

                val templateClass = TemplateClass()
                templateClass.frontImage = d1
                templateClass.backImage = d2
                templateClass.templateNo = fileStr
                // A non-numeric template number ends the listing
                fileStr.toInt()
                templateClass.isPremium = true

                templateClassArrayList.add(templateClass)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns the same object as the templateClassArrayList field; on an exception it holds
        // the entries added before the failure.
        return templateClassArrayList
    }

    fun getTemplateImagesFromItemPos(context: Context, itemPos: Int): TemplateClass {
        // Turns a zero-based position into a two-digit folder name: position 0 gives "1", padded
        // to "01"; position 9 gives "10", which is not padded. Positions of 99 or more give three
        // digits.
        var templateNo = (itemPos + 1).toString()
        templateNo = if ((itemPos + 1) < 10) "0$templateNo" else templateNo

        val currentFileStr = "Templates/$templateNo/"
        // Reads only this template's two images instead of listing the whole Templates folder.
        var d1: Drawable?
        var d2: Drawable?
        var templateClass = TemplateClass()
        try {
            val ims1 = context.assets.open(currentFileStr + "front_side_" + templateNo + ".png")
            val ims2 = context.assets.open(currentFileStr + "back_side_" + templateNo + ".png")
            d1 = Drawable.createFromStream(ims1, null)
            d2 = Drawable.createFromStream(ims2, null)
            ims1.close()
            ims2.close()

            templateClass = TemplateClass()
            templateClass.frontImage = d1
            templateClass.backImage = d2
            templateClass.templateNo = templateNo
            // Templates 4, 12 and 33 are always marked premium. Any other template is premium only
            // if the preference "premium_template_no_NN" is true; for position 4 that key is
            // "premium_template_no_05".
            templateClass.isPremium = when (templateNo.toInt()) {
                4, 12, 33 -> {
                    true
                }
                else -> {
                    CommonUtilities.getIsPurchasedCardFromPref(context, "premium_template_no_$templateNo")
                }
            }
        } catch (e: Exception) {
            // If opening or decoding fails before the fresh object is built, the default
            // TemplateClass from the declaration is returned; if it fails at the number check, the
            // images and number are already set.
            e.printStackTrace()
        }
        return templateClass
    }

    /**
     * Maps a zero-based position to its back layout, 0 to template 01 and 37 to template 38, in
     * the same numbering as getTemplateImagesFromItemPos.
     */
    fun getBackTemplateViewFromPosition(itemPos: Int): Int {
        return when (itemPos) {
            0 -> R.layout.layout_template_01_back
            1 -> R.layout.layout_template_02_back
            2 -> R.layout.layout_template_03_back
            3 -> R.layout.layout_template_04_back
            4 -> R.layout.layout_template_05_back
            5 -> R.layout.layout_template_06_back
            6 -> R.layout.layout_template_07_back
            7 -> R.layout.layout_template_08_back
            8 -> R.layout.layout_template_09_back
            9 -> R.layout.layout_template_10_back
            10 -> R.layout.layout_template_11_back
            11 -> R.layout.layout_template_12_back
            12 -> R.layout.layout_template_13_back
            13 -> R.layout.layout_template_14_back
            14 -> R.layout.layout_template_15_back
            15 -> R.layout.layout_template_16_back
            16 -> R.layout.layout_template_17_back
            17 -> R.layout.layout_template_18_back
            18 -> R.layout.layout_template_19_back
            19 -> R.layout.layout_template_20_back
            20 -> R.layout.layout_template_21_back
            21 -> R.layout.layout_template_22_back
            22 -> R.layout.layout_template_23_back
            23 -> R.layout.layout_template_24_back
            24 -> R.layout.layout_template_25_back
            25 -> R.layout.layout_template_26_back
            26 -> R.layout.layout_template_27_back
            27 -> R.layout.layout_template_28_back
            28 -> R.layout.layout_template_29_back
            29 -> R.layout.layout_template_30_back
            30 -> R.layout.layout_template_31_back
            31 -> R.layout.layout_template_32_back
            32 -> R.layout.layout_template_33_back
            33 -> R.layout.layout_template_34_back
            34 -> R.layout.layout_template_35_back
            35 -> R.layout.layout_template_36_back
            36 -> R.layout.layout_template_37_back
            37 -> R.layout.layout_template_38_back

            else -> {
                // Any position outside 0..37, negative ones included, falls back to the first
                // template's back layout.
                R.layout.layout_template_01_back
            }
        }
    }

    /**
     * Front-side counterpart of getBackTemplateViewFromPosition, with the same 0..37 range and the
     * same fallback to template 01.
     */
    fun getFrontTemplateViewFromPosition(itemPos: Int): Int {
        return when (itemPos) {
            0 -> R.layout.layout_template_01_front
            1 -> R.layout.layout_template_02_front
            2 -> R.layout.layout_template_03_front
            3 -> R.layout.layout_template_04_front
            4 -> R.layout.layout_template_05_front
            5 -> R.layout.layout_template_06_front
            6 -> R.layout.layout_template_07_front
            7 -> R.layout.layout_template_08_front
            8 -> R.layout.layout_template_09_front
            9 -> R.layout.layout_template_10_front
            10 -> R.layout.layout_template_11_front
            11 -> R.layout.layout_template_12_front
            12 -> R.layout.layout_template_13_front
            13 -> R.layout.layout_template_14_front
            14 -> R.layout.layout_template_15_front
            15 -> R.layout.layout_template_16_front
            16 -> R.layout.layout_template_17_front
            17 -> R.layout.layout_template_18_front
            18 -> R.layout.layout_template_19_front
            19 -> R.layout.layout_template_20_front
            20 -> R.layout.layout_template_21_front
            21 -> R.layout.layout_template_22_front
            22 -> R.layout.layout_template_23_front
            23 -> R.layout.layout_template_24_front
            24 -> R.layout.layout_template_25_front
            25 -> R.layout.layout_template_26_front
            26 -> R.layout.layout_template_27_front
            27 -> R.layout.layout_template_28_front
            28 -> R.layout.layout_template_29_front
            29 -> R.layout.layout_template_30_front
            30 -> R.layout.layout_template_31_front
            31 -> R.layout.layout_template_32_front
            32 -> R.layout.layout_template_33_front
            33 -> R.layout.layout_template_34_front
            34 -> R.layout.layout_template_35_front
            35 -> R.layout.layout_template_36_front
            36 -> R.layout.layout_template_37_front
            37 -> R.layout.layout_template_38_front

            else -> {
                R.layout.layout_template_01_front
            }
        }
    }

    /*GetRightPanelListValue*/
    fun getRightPanelList(context: Context): ArrayList<RightPanelClass> {
        // Builds a fresh set of eight panel entries in a fixed order; only the first, "Front
        // Side", starts selected.
        rightPanelClassArrayList = ArrayList()

        var rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_credit_card_black_18)
        rightPanelClass.name = "Front Side"
        rightPanelClass.isSelected = true
        rightPanelClassArrayList.add(rightPanelClass)

        rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_title_black_18)
        rightPanelClass.name = "Text"
        rightPanelClass.isSelected = false
        rightPanelClassArrayList.add(rightPanelClass)

        rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_filter_vintage_black_18)
        rightPanelClass.name = "Icon"
        rightPanelClass.isSelected = false
        rightPanelClassArrayList.add(rightPanelClass)

        rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_change_history_black_18)
        rightPanelClass.name = "Shape"
        rightPanelClass.isSelected = false
        rightPanelClassArrayList.add(rightPanelClass)

        rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_spa_black_18)
        rightPanelClass.name = "Logo"
        rightPanelClass.isSelected = false
        rightPanelClassArrayList.add(rightPanelClass)

        rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_delete_black_18)
        rightPanelClass.name = "Clean"
        rightPanelClass.isSelected = false
        rightPanelClassArrayList.add(rightPanelClass)

        rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_remove_red_eye_black_18)
        rightPanelClass.name = "Preview"
        rightPanelClass.isSelected = false
        rightPanelClassArrayList.add(rightPanelClass)

        rightPanelClass = RightPanelClass()
        rightPanelClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_save_black_18)
        rightPanelClass.name = "Save"
        rightPanelClass.isSelected = false
        rightPanelClassArrayList.add(rightPanelClass)
        return rightPanelClassArrayList
    }

    //*****************************************************Text*****************************************************************

    /*GetFormatTextListValue*/
    fun getFormatTextList(context: Context): ArrayList<FormatTextClass> {
        // Text toolbar actions in display order, each a drawable plus a label; none carries a
        // selection flag.
        formatTextClassArrayList = ArrayList()

        var formatTextClass = FormatTextClass()
        formatTextClass.icon = ContextCompat.getDrawable(context, R.drawable.round_edit_black_18)
        formatTextClass.name = "Edit"
        formatTextClassArrayList.add(formatTextClass)

        formatTextClass = FormatTextClass()
        formatTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_size_black_18)
        formatTextClass.name = "Size"
        formatTextClassArrayList.add(formatTextClass)

        formatTextClass = FormatTextClass()
        formatTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_color_text_black_18)
        formatTextClass.name = "Style"
        formatTextClassArrayList.add(formatTextClass)

        formatTextClass = FormatTextClass()
        formatTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_align_center_black_18)
        formatTextClass.name = "Align"
        formatTextClassArrayList.add(formatTextClass)

        formatTextClass = FormatTextClass()
        formatTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_tonality_black_18)
        formatTextClass.name = "Opacity"
        formatTextClassArrayList.add(formatTextClass)

        formatTextClass = FormatTextClass()
        formatTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_invert_colors_black_18)
        formatTextClass.name = "Color"
        formatTextClassArrayList.add(formatTextClass)

        formatTextClass = FormatTextClass()
        formatTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_delete_black_18)
        formatTextClass.name = "Delete"
        formatTextClassArrayList.add(formatTextClass)
        return formatTextClassArrayList
    }

    /*GetTextStyleListValue*/
    fun getTextStyleList(context: Context): ArrayList<TextStyleClass> {
        // Starts empty, so a failure while listing the Fonts folder returns an empty list.
        textStyleClassArrayList = ArrayList()
        try {
            val assetManager = context.assets
            val fontAssetsFiles = assetManager.list("Fonts")!!
            // Replaced again with a list sized to the number of font files, to avoid growing it
            // during the loop.
            textStyleClassArrayList = ArrayList(fontAssetsFiles.size)
            for (fCounter in fontAssetsFiles.indices) {
                val textStyleClass = TextStyleClass()
                textStyleClass.name = fontAssetsFiles[fCounter]
                // pos records the index in the asset listing before sorting, so after the sort it
                // need not equal the entry's index in the list.
                textStyleClass.pos = fCounter
                // A file that is not a valid font throws here. The outer catch then skips the
                // sort, and the fonts loaded so far are returned in listing order.
                textStyleClass.fontTypeFace = Typeface.createFromAsset(assetManager, "Fonts/" + fontAssetsFiles[fCounter])
                textStyleClass.isSelected = false

                textStyleClassArrayList.add(textStyleClass)
            }

            // Sorted by TextStyleNameComparator after all entries are added.
            Collections.sort(textStyleClassArrayList, TextStyleNameComparator())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return textStyleClassArrayList
    }

    /**
     * The match is by exact, case-sensitive file name, as stored in a text view's
     * contentDescription. An unknown name, or a list that getTextStyleList has not yet filled,
     * gives Typeface.DEFAULT.
     */
    fun getTypeFaceFromTypefaceString(typefaceString: String): Typeface {
        var typeFace = Typeface.DEFAULT
        for (textStyleClass: TextStyleClass in textStyleClassArrayList) {
            if (typefaceString == textStyleClass.name) {
                typeFace = textStyleClass.fontTypeFace!!
                break
            }
        }
        return typeFace
    }

    /*GetAlignTextIconListValue*/
    fun getAlignTextIconList(context: Context): ArrayList<AlignTextClass> {
        // Nine entries in a fixed order; the first three are alignments and the rest are style and
        // spacing options.
        alignTextClassArrayList = ArrayList()

        var alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_align_center_black_18)
        alignTextClass.name = "Center"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_align_left_black_18)
        alignTextClass.name = "Left"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_align_right_black_18)
        alignTextClass.name = "Right"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_bold_black_18)
        alignTextClass.name = "Bold"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_italic_black_18)
        alignTextClass.name = "Italic"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_underlined_black_18)
        alignTextClass.name = "Underlined"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_strikethrough_black_18)
        alignTextClass.name = "Strike"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_line_spacing_black_18)
        alignTextClass.name = "Line Space"
        alignTextClassArrayList.add(alignTextClass)

        alignTextClass = AlignTextClass()
        alignTextClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_format_text_spacing_black_18)
        alignTextClass.name = "Text Space"
        alignTextClassArrayList.add(alignTextClass)
        return alignTextClassArrayList
    }

    /*GetTextColorListValue*/
    fun getTextColorList(context: Context): ArrayList<ColorClass> {
        textColorClassArrayList = ArrayList()
        // Every palette uses this same resource array and starts with nothing selected.
        val colors = context.resources.getIntArray(R.array.colors_array)
        for (color in colors) {
            val colorClass = ColorClass()
            colorClass.colorValue = color
            colorClass.isSelected = false

            textColorClassArrayList.add(colorClass)
        }
        return textColorClassArrayList
    }

    //*****************************************************Icon*****************************************************************

    /*GetFormatIconListValue*/
    fun getFormatIconList(context: Context): ArrayList<FormatIconClass> {
        // Icon toolbar actions in display order; the shape and logo toolbars repeat the same
        // actions after their own first entry.
        formatIconClassArrayList = ArrayList()

        var formatIconClass = FormatIconClass()
        formatIconClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_filter_vintage_black_18)
        formatIconClass.name = "Icon"
        formatIconClassArrayList.add(formatIconClass)

        formatIconClass = FormatIconClass()
        formatIconClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_invert_colors_black_18)
        formatIconClass.name = "Color"
        formatIconClassArrayList.add(formatIconClass)

        formatIconClass = FormatIconClass()
        formatIconClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_tonality_black_18)
        formatIconClass.name = "Opacity"
        formatIconClassArrayList.add(formatIconClass)

        formatIconClass = FormatIconClass()
        formatIconClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_zoom_out_map_black_18)
        formatIconClass.name = "Size"
        formatIconClassArrayList.add(formatIconClass)

        formatIconClass = FormatIconClass()
        formatIconClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_file_copy_black_18)
        formatIconClass.name = "Duplicate"
        formatIconClassArrayList.add(formatIconClass)

        formatIconClass = FormatIconClass()
        formatIconClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_delete_black_18)
        formatIconClass.name = "Delete"
        formatIconClassArrayList.add(formatIconClass)
        return formatIconClassArrayList
    }

    /*GetIconListValue*/
    fun getIconList(context: Context): ArrayList<IconShapeLogoClass> {
        // Starts empty so a failed listing returns an empty list.
        iconClassArrayList = ArrayList()
        try {
            val iconAssetsFiles = context.assets.list("Icons")!!
            iconClassArrayList = ArrayList(iconAssetsFiles.size)
            for (iCounter in iconAssetsFiles.indices) {
                try {
                    val iconClass = IconShapeLogoClass()
                    iconClass.path = "file:///android_asset/Icons/" + iconAssetsFiles[iCounter]

                    iconClassArrayList.add(iconClass)
                } catch (e: Exception) {
                    // A failure on one icon skips only that entry, and the loop goes on with the
                    // next.
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return iconClassArrayList
    }

    /*GetIconColorListValue*/
    fun getIconColorList(context: Context): ArrayList<ColorClass> {
        // Fresh ColorClass objects for the icon panel, none selected.
        iconColorClassArrayList = ArrayList()
        val colors = context.resources.getIntArray(R.array.colors_array)
        for (color in colors) {
            val colorClass = ColorClass()
            colorClass.colorValue = color
            colorClass.isSelected = false

            iconColorClassArrayList.add(colorClass)
        }
        return iconColorClassArrayList
    }

    //*****************************************************Shape****************************************************************

    /*GetFormatShapeListValue*/
    fun getFormatShapeList(context: Context): ArrayList<FormatShapeClass> {
        // Shape toolbar actions: the same order as the icon toolbar, with "Shape" first.
        formatShapeClassArrayList = ArrayList()

        var formatShapeClass = FormatShapeClass()
        formatShapeClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_change_history_black_18)
        formatShapeClass.name = "Shape"
        formatShapeClassArrayList.add(formatShapeClass)

        formatShapeClass = FormatShapeClass()
        formatShapeClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_invert_colors_black_18)
        formatShapeClass.name = "Color"
        formatShapeClassArrayList.add(formatShapeClass)

        formatShapeClass = FormatShapeClass()
        formatShapeClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_tonality_black_18)
        formatShapeClass.name = "Opacity"
        formatShapeClassArrayList.add(formatShapeClass)

        formatShapeClass = FormatShapeClass()
        formatShapeClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_zoom_out_map_black_18)
        formatShapeClass.name = "Size"
        formatShapeClassArrayList.add(formatShapeClass)

        formatShapeClass = FormatShapeClass()
        formatShapeClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_file_copy_black_18)
        formatShapeClass.name = "Duplicate"
        formatShapeClassArrayList.add(formatShapeClass)

        formatShapeClass = FormatShapeClass()
        formatShapeClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_delete_black_18)
        formatShapeClass.name = "Delete"
        formatShapeClassArrayList.add(formatShapeClass)
        return formatShapeClassArrayList
    }

    /*GetShapeListValue*/
    fun getShapeList(context: Context): ArrayList<IconShapeLogoClass> {
        shapeClassArrayList = ArrayList()
        try {
            // Unlike getIconList, there is no per-item catch, so an exception inside the loop
            // stops the listing and returns what was added so far.
            val shapeAssetsFiles = context.assets.list("Shapes")!!
            shapeClassArrayList = ArrayList(shapeAssetsFiles.size)
            for (iCounter in shapeAssetsFiles.indices) {
                val shapeClass = IconShapeLogoClass()
                shapeClass.path = "file:///android_asset/Shapes/" + shapeAssetsFiles[iCounter]

                shapeClassArrayList.add(shapeClass)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return shapeClassArrayList
    }

    /*GetShapeColorListValue*/
    fun getShapeColorList(context: Context): ArrayList<ColorClass> {
        // Fresh ColorClass objects for the shape panel, none selected.
        shapeColorClassArrayList = ArrayList()
        val colors = context.resources.getIntArray(R.array.colors_array)
        for (color in colors) {
            val colorClass = ColorClass()
            colorClass.colorValue = color
            colorClass.isSelected = false

            shapeColorClassArrayList.add(colorClass)
        }
        return shapeColorClassArrayList
    }

    //*****************************************************Logo****************************************************************
    /*GetFormatLogoListValue*/
    fun getFormatLogoList(context: Context): ArrayList<FormatLogoClass> {
        // Logo toolbar actions: the same order as the icon toolbar, with "Logo" first.
        formatLogoClassArrayList = ArrayList()

        var formatLogoClass = FormatLogoClass()
        formatLogoClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_spa_black_18)
        formatLogoClass.name = "Logo"
        formatLogoClassArrayList.add(formatLogoClass)

        formatLogoClass = FormatLogoClass()
        formatLogoClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_invert_colors_black_18)
        formatLogoClass.name = "Color"
        formatLogoClassArrayList.add(formatLogoClass)

        formatLogoClass = FormatLogoClass()
        formatLogoClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_tonality_black_18)
        formatLogoClass.name = "Opacity"
        formatLogoClassArrayList.add(formatLogoClass)

        formatLogoClass = FormatLogoClass()
        formatLogoClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_zoom_out_map_black_18)
        formatLogoClass.name = "Size"
        formatLogoClassArrayList.add(formatLogoClass)

        formatLogoClass = FormatLogoClass()
        formatLogoClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_file_copy_black_18)
        formatLogoClass.name = "Duplicate"
        formatLogoClassArrayList.add(formatLogoClass)

        formatLogoClass = FormatLogoClass()
        formatLogoClass.icon = ContextCompat.getDrawable(context, R.drawable.baseline_delete_black_18)
        formatLogoClass.name = "Delete"
        formatLogoClassArrayList.add(formatLogoClass)
        return formatLogoClassArrayList
    }

    /*GetLogoListValue*/
    fun getLogoList(context: Context): ArrayList<IconShapeLogoClass> {
        logoClassArrayList = ArrayList()
        try {
            // Lists the Logos asset folder; entries keep listing order, and an exception returns
            // the entries added so far.
            val logoAssetsFiles = context.assets.list("Logos")!!
            logoClassArrayList = ArrayList(logoAssetsFiles.size)
            for (iCounter in logoAssetsFiles.indices) {
                val logoClass = IconShapeLogoClass()
                logoClass.path = "file:///android_asset/Logos/" + logoAssetsFiles[iCounter]
                logoClassArrayList.add(logoClass)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return logoClassArrayList
    }

    /*GetLogoColorListValue*/
    fun getLogoColorList(context: Context): ArrayList<ColorClass> {
        // Fresh ColorClass objects for the logo panel, none selected.
        logoColorClassArrayList = ArrayList()
        val colors = context.resources.getIntArray(R.array.colors_array)
        for (color in colors) {
            val colorClass = ColorClass()
            colorClass.colorValue = color
            colorClass.isSelected = false

            logoColorClassArrayList.add(colorClass)
        }
        return logoColorClassArrayList
    }

    /**
     * Background task that renders the front and back card layouts to PNG files, then previews,
     * reports or shares them according to actionType. It recognises "Preview", "Download", "Share"
     * and "Save"; "Save" only writes the files and gets no follow-up step.
     */
    @Suppress("DEPRECATION")
    class GenerateCardPreview constructor(val context: Context, val clFrontCard: ConstraintLayout, val clBackCard: ConstraintLayout, val actionType: String) : AsyncTask<Void, Void, Void>() {
        /**
         * Set in onPreExecute and dismissed in onPostExecute.
         */
        lateinit var pDialog: ProgressDialog
        /**
         * The output directory and the two image paths are set in doInBackground and read in
         * onPostExecute, which runs after it.
         */
        lateinit var dirPath: File
        lateinit var frontCardImgPath: File
        lateinit var backCardImgPath: File

        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = CustomProgressDialog.showDialog(context)
        }

        override fun doInBackground(vararg params: Void?): Void? {

            var outStream: FileOutputStream

            // "Download" and "Save" write to a SavedCard folder on external storage, which needs
            // the storage permissions checked by checkRequiredPermission; the other actions use a
            // SavedCard folder in the app cache.
            dirPath = if (actionType == "Download" || actionType == "Save") {
                File(Environment.getExternalStorageDirectory().toString() + File.separator + "SavedCard")
            } else {
                File(context.cacheDir.toString() + File.separator + "SavedCard")
            }
            // Create imageDir
            if (!dirPath.exists()) {
                dirPath.mkdirs()
            }

            // Kept files get a millisecond timestamp prefix so each run makes new files. Cache
            // files use fixed names, so each preview or share overwrites the last.
            if (actionType == "Download" || actionType == "Save") {
                val currentTime = System.currentTimeMillis()
                frontCardImgPath = File(dirPath.absolutePath + File.separator + currentTime + "FrontCardPreview.png")
                backCardImgPath = File(dirPath.absolutePath + File.separator + currentTime + "BackCardPreview.png")
            } else {
                frontCardImgPath = File(dirPath.absolutePath + File.separator + "FrontCardPreview.png")
                backCardImgPath = File(dirPath.absolutePath + File.separator + "BackCardPreview.png")
            }

            // The drawing cache must be enabled while the bitmap is taken from it, and is turned
            // off again straight after.
            clFrontCard.isDrawingCacheEnabled = true
            val sbMapFront: Bitmap = Bitmap.createBitmap(clFrontCard.drawingCache)
            clFrontCard.isDrawingCacheEnabled = false

            clBackCard.isDrawingCacheEnabled = true
            val sbMapBack: Bitmap = Bitmap.createBitmap(clBackCard.drawingCache)
            clBackCard.isDrawingCacheEnabled = false

            // Each side is written in its own try, so a failure on the front does not stop the
            // back from being written.
            if (sbMapFront != null && sbMapBack != null) {
                try {
                    outStream = FileOutputStream(frontCardImgPath)
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    sbMapFront.compress(Bitmap.CompressFormat.PNG, 100, outStream)
                    outStream.close()
                } catch (e: Exception) {
                    // Error
                    e.printStackTrace()
                }

                try {
                    outStream = FileOutputStream(backCardImgPath)
                    sbMapBack.compress(Bitmap.CompressFormat.PNG, 100, outStream)
                    outStream.close()
                } catch (e: Exception) {
                    // Error
                    e.printStackTrace()
                }
            }
            return null
        }

        /**
         * Runs on the main thread after doInBackground, so the dialog is dismissed and activities
         * are started from here.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // Release progressDialog object
            if (pDialog.isShowing) {
                pDialog.dismiss()
            }

            try {
                if (actionType == "Preview") {
                    val previewIntent = Intent(context, PreviewActivity::class.java)
                    // Shows whichever side is visible: the front image when the front layout is
                    // visible, otherwise the back image.
                    if (clFrontCard.visibility == View.VISIBLE) {
                        val uri: Uri? = Uri.fromFile(frontCardImgPath)
                        if (uri != null) {
                            // PreviewActivity receives only the file path and an origin tag; the
                            // bitmap itself is not passed in the intent.
                            previewIntent.putExtra("IsFrom", "IsFromEditing")
                            previewIntent.putExtra("CardPreviewPath", frontCardImgPath.absolutePath)
                            context.startActivity(previewIntent)
                        }
                    } else {
                        val uri: Uri? = Uri.fromFile(frontCardImgPath)
                        if (uri != null) {
                            previewIntent.putExtra("IsFrom", "IsFromEditing")
                            previewIntent.putExtra("CardPreviewPath", backCardImgPath.absolutePath)
                            context.startActivity(previewIntent)
                        }
                    }

                } else if (actionType == "Download") {
                    showToast(context, "Card downloaded successfully..")

                } else if (actionType == "Share") {

                    try {
                        // Content URIs come from the FileProvider whose authority is the package
                        // name plus ".file_provider"; that provider must be declared for this
                        // authority or the call throws, and the inner catch swallows it.
                        val frontCardUri = FileProvider.getUriForFile(context, context.packageName + ".file_provider", frontCardImgPath)
                        val backCardUri = FileProvider.getUriForFile(context, context.packageName + ".file_provider", backCardImgPath)
                        if (frontCardUri != null && backCardUri != null) {
                            val shareIntent = Intent()
                            // Sends both sides in one share with a generic image type, and grants
                            // the receiving app read access to the URIs.
                            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                            shareIntent.type = "image/*"
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            shareIntent.putExtra(Intent.EXTRA_TITLE, context.resources.getString(R.string.app_name))
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name))
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.packageName)
                            val imgList = ArrayList<Uri>()
                            imgList.add(frontCardUri)
                            imgList.add(backCardUri)
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgList)
                            context.startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } catch (e: IOException) {
                e.printStackTrace()

            }
        }
    }

    /**
     * Background task that saves one card under cacheDir/CardMakerPro/<savedDirName>. It writes a
     * thumbnail and a double-size image of each side, plus SavedViewConfig.json describing the
     * child views. getStringDataFromSavedViewJsonFile reads back the same path and keys.
     */
    @Suppress("SpellCheckingInspection", "UNREACHABLE_CODE", "DEPRECATION")
    class SaveCardPreview constructor(private val context: Context, private val clFrontCard: ConstraintLayout, private val clBackCard: ConstraintLayout, private val templateItemPos: Int, private val templateClass: TemplateClass, private val savedDirName: String) : AsyncTask<Void, Void, Void>() {
        lateinit var pDialog: ProgressDialog
        /**
         * Root for all saved cards; getStringDataFromSavedViewJsonFile builds the same path to
         * read them back.
         */
        private var dir: File = File(context.cacheDir.toString() + File.separator + "CardMakerPro")

        /**
         * Runs when the task is constructed, on the caller's thread, before the task starts.
         */
        init {
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog is held in pDialog until onPostExecute dismisses it.
            pDialog = CustomProgressDialog.showDialog(context)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // Each save has its own folder; saving again under the same name reuses the folder
            // after clearing it.
            val file = File(dir.toString() + File.separator + savedDirName)
            if (!file.exists()) {
                file.mkdirs()
            } else if (file.isDirectory) {
                // Deletes the direct children only, so the new images and JSON replace the old
                // ones without leftovers from views that were removed.
                val children = file.list()
                try {
                    for (child in children) {
                        File(file, child).delete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    val size = file.list().size
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Config file whose contents getStringDataFromSavedViewJsonFile returns as a string.
            val jsonFile = File(file.absolutePath + File.separator + "SavedViewConfig.json")
            // JSON is built and written only if the file exists or can be created; if neither
            // holds, only the folder is left.
            if (jsonFile.exists() || jsonFile.createNewFile()) {
                val jsonObject = JSONObject()

                /*Template*/
                jsonObject.put("SVTemplateItemPos", templateItemPos)

                /*Front Card*/
                val frontCardThumbPath = saveCardThumbnailPathInJson(clFrontCard, "FrontCardThumb.png", file)
                // Both helpers return the target path even when writing fails, so the JSON can
                // name a file that was never written.
                val frontCardOriginalPath = saveCardOriginalImageInJson(clFrontCard, "FrontCardOriginal.png", file)
                val jsObjFront = JSONObject()
                jsObjFront.put("SVFrontCardThumbPath", frontCardThumbPath)
                jsObjFront.put("SVFrontCardOriginalPath", frontCardOriginalPath)
                jsonObject.put("SVFrontCard", jsObjFront)
                // Per-view data for the front layout; its image views also write their own PNGs
                // into the same folder.
                jsonObject.put("SVFrontCardSavedViews", saveCardChildViewsDataInJson(context, clFrontCard, file))

                /*Back Card*/
                val backCardThumbPath = saveCardThumbnailPathInJson(clBackCard, "BackCardThumb.png", file)
                val backCardOriginalPath = saveCardOriginalImageInJson(clBackCard, "BackCardOriginal.png", file)
                val jsObjBack = JSONObject()
                jsObjBack.put("SVBackCardThumbPath", backCardThumbPath)
                jsObjBack.put("SVBackCardOriginalPath", backCardOriginalPath)
                jsonObject.put("SVBackCard", jsObjBack)
                jsonObject.put("SVBackCardSavedViews", saveCardChildViewsDataInJson(context, clBackCard, file))

                try {
                    // The whole object is written as one line with no newline, which is the form
                    // getStringDataFromSavedViewJsonFile reads back with a single readLine.
                    val fileWriter = FileWriter(jsonFile.absolutePath)
                    val writer = BufferedWriter(fileWriter)
                    writer.write(jsonObject.toString())
                    writer.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // Release progressDialog object
            if (pDialog.isShowing) {
                pDialog.dismiss()
            }

            // The success toast appears even if parts of the save failed, because doInBackground
            // only prints its exceptions.
            showToast(context, "Card saved successfully..")
            val savedCardIntent = Intent(context, SavedCardActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings an existing SavedCardActivity to the front and
            // closes the activities above it instead of stacking a new copy.
            savedCardIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The context must be an Activity, because it is cast and finished after
            // SavedCardActivity starts.
            context.startActivity(savedCardIntent)
            (context as Activity).finish()
        }
    }

    /**
     * Draws the layout at its on-screen size into an ARGB_8888 bitmap and saves it as a PNG in
     * dataDir.
     */
    fun saveCardThumbnailPathInJson(clCard: ConstraintLayout, cardNameWithExt: String, dataDir: File): String {

        // Save the card thumbnail as a file
        val imageFile = File(dataDir.absolutePath + File.separator + cardNameWithExt)
        var outStream: FileOutputStream? = null

        try {
            try {
                val canvas = Canvas()
                // A factor of 1.0 keeps the view's size: a 350 by 200 layout gives a 350 by 200
                // bitmap.
                val scaleFactor = 1.0
                // A layout that has not been laid out has width or height 0, so createBitmap
                // throws; the catch leaves no file, but the path is still returned.
                val b = Bitmap.createBitmap((clCard.width * scaleFactor).toInt(), (clCard.height * scaleFactor).toInt(), Bitmap.Config.ARGB_8888)
                canvas.setBitmap(b)
                canvas.scale(scaleFactor.toFloat(), scaleFactor.toFloat())
                clCard.draw(canvas)

                outStream = FileOutputStream(imageFile)
                // PNG ignores the quality value, so 0 here gives the same lossless output as 100.
                b.compress(Bitmap.CompressFormat.PNG, 0, outStream)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing in finally releases the stream even if compression throws; the outer try
                // catches an exception from close itself.
                outStream?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns the intended path whether or not the write worked.
        return imageFile.absolutePath
    }

    /**
     * Same as saveCardThumbnailPathInJson but renders at twice the size, so the saved image is
     * sharper than the one on screen.
     */
    fun saveCardOriginalImageInJson(clCard: ConstraintLayout, cardNameWithExt: String, dataDir: File): String {

        // Save the card at double size as a file
        val imageFile = File(dataDir.absolutePath + File.separator + cardNameWithExt)
        var outStream: FileOutputStream? = null

        try {
            try {
                val canvas = Canvas()
                // The bitmap is doubled and the canvas scaled by the same factor, so the view
                // fills it: a 350 by 200 layout gives a 700 by 400 image.
                val scale = 2
                val b = Bitmap.createBitmap(clCard.width * scale, clCard.height * scale, Bitmap.Config.ARGB_8888)
                canvas.setBitmap(b)
                canvas.scale(scale.toFloat(), scale.toFloat())
                clCard.draw(canvas)

                outStream = FileOutputStream(imageFile)
                b.compress(Bitmap.CompressFormat.PNG, 100, outStream)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                outStream?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imageFile.absolutePath
    }

    /**
     * Builds one JSON object per visible text or image child of the layout, for
     * addSavedViewToLayout to rebuild later. Image children also write their bitmap to dataDir.
     */
    fun saveCardChildViewsDataInJson(context: Context, constraintLayout: ConstraintLayout, dataDir: File): JSONArray {
        val jsonArray = JSONArray()
        for (i in 0 until constraintLayout.childCount) {
            val myChild = constraintLayout.getChildAt(i)
            // The exact class must match, so subclasses of AppCompatTextView or AppCompatImageView
            // are skipped, as are all other view types.
            if (myChild != null && (myChild.javaClass == AppCompatTextView::class.java || myChild.javaClass == AppCompatImageView::class.java)) {
                // Hidden or gone children are not saved.
                if (myChild.visibility == View.VISIBLE) {
                    val jsonObject = JSONObject()

                    jsonObject.put("SVViewId", myChild.id)
                    // The tag holds the view type that addSavedViewToLayout reads back:
                    // "ViewTypeText", or "ViewTypeIcon", "ViewTypeLogo" or "ViewTypeShape" for
                    // images.
                    jsonObject.put("SVViewType", myChild.tag.toString())
                    // Position and scale are stored as floats, and addSavedViewToLayout reads them
                    // back through optString and toFloat.
                    jsonObject.put("SVPosX", myChild.x)
                    jsonObject.put("SVPosY", myChild.y)
                    jsonObject.put("SVScaleX", myChild.scaleX)
                    jsonObject.put("SVScaleY", myChild.scaleY)
                    jsonObject.put("SVWidth", myChild.width)
                    jsonObject.put("SVHeight", myChild.height)

                    if (myChild.javaClass == AppCompatTextView::class.java) {
                        val textView = myChild as AppCompatTextView
                        jsonObject.put("SVTextContent", textView.text)
                        val displayMetrics = context.resources.displayMetrics
                        // The text size is stored in pixels divided by density: 48 px at density 3
                        // is saved as 16.0, which is restored as 16 sp.
                        jsonObject.put("SVTextSize", textView.textSize / displayMetrics.density)
                        // The font's asset file name is kept in contentDescription, and restoring
                        // looks it up with getTypeFaceFromTypefaceString.
                        jsonObject.put("SVFontStyle", textView.contentDescription)
                        jsonObject.put("SVTextStyle", textView.typeface.style)
                        // The underline bit is stored inverted: an underlined view is saved with
                        // the bit cleared, and a plain one with it set. addSavedViewToLayout
                        // applies the underline when it finds the bit clear, so the two invert in
                        // step. Strike-through below uses the same scheme.
                        jsonObject.put("SVTextIsUnderlined", if (textView.paint.isUnderlineText) textView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv() else textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
                        jsonObject.put("SVTextIsStrike", if (textView.paint.isStrikeThruText) textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv() else textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
                        jsonObject.put("SVTextColor", textView.currentTextColor)
                        jsonObject.put("SVTextAlpha", textView.alpha)
                        jsonObject.put("SVTextAlign", textView.gravity)
                        jsonObject.put("SVLineSpacing", textView.lineSpacingExtra)
                        jsonObject.put("SVTextSpacing", textView.letterSpacing)
                    }

                    if (myChild.javaClass == AppCompatImageView::class.java) {
                        val imageView = myChild as AppCompatImageView


                        // Each image is saved as <view id>.png in the card folder, so two images
                        // with the same id would write to the same file.
                        val imageFile = File(dataDir, imageView.id.toString() + ".png")
                        var out: FileOutputStream? = null
                        try {
                            out = FileOutputStream(imageFile)
                            // Works only for bitmap drawables; any other drawable throws here, the
                            // catch skips writing, and the path below is still recorded.
                            val bm = (imageView.drawable as BitmapDrawable).bitmap
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            out?.close()
                        }
                        val imagePath = imageFile.absolutePath
                        jsonObject.put("SVImagePath", imagePath)

                        // contentDescription of an image holds its colour as a string; when it is
                        // null the key is left out, and restoring then treats it as no colour.
                        val contentDescription = imageView.contentDescription
                        if (contentDescription != null) {
                            Log.e("<><>", contentDescription.toString() + "")
                            jsonObject.put("SVImageColor", imageView.contentDescription)
                        }

                        jsonObject.put("SVImageAlpha", imageView.alpha)
                    }

                    // The object goes in at the child's index, not the next free slot. Skipped
                    // children leave JSON nulls, and addSavedViewToLayout skips those through
                    // optJSONObject and its null check.
                    jsonArray.put(i, jsonObject)
                }
            }
        }

        return jsonArray
    }

    @Suppress("PrivatePropertyName")
    fun getCurrentDateInDisplayFormat(): String {
        // Twelve-hour clock with an AM/PM marker, day first, for showing to users.
        val INPUT_DATE_FORMAT = "dd/MM/yyyy hh:mm:ss a"

        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat(INPUT_DATE_FORMAT, Locale.getDefault())
        val date = Date()
        return dateFormat.format(date)
    }

    @Suppress("PrivatePropertyName")
    fun getCurrentDateInDatabaseFormat(): String {
        // Fourteen digits, most significant first, on a 24-hour clock, so these strings sort in
        // time order; getDateInDisplayFormat parses this same pattern.
        val INPUT_DATE_FORMAT = "yyyyMMddHHmmss"

        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat(INPUT_DATE_FORMAT, Locale.getDefault())
        val date = Date()
        return dateFormat.format(date)
    }

    @Suppress("PrivatePropertyName")
    fun getDateInDisplayFormat(dateString: String): String {
        val INPUT_DATE_FORMAT = "yyyyMMddHHmmss"
        val OUTPUT_DATE_FORMAT = "dd/MM/yyyy hh:mm:ss a"

        @SuppressLint("SimpleDateFormat")
        val inputFormat = SimpleDateFormat(INPUT_DATE_FORMAT, Locale.getDefault())
        val outputFormat = SimpleDateFormat(OUTPUT_DATE_FORMAT, Locale.getDefault())

        // Starts as the current time, so input that fails to parse is displayed as now rather than
        // throwing.
        var date: Date? = java.util.Date()
        try {
            date = inputFormat.parse(dateString)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return outputFormat.format(date)
    }

    /**
     * Writes the bitmap as PreviewCard.png inside imgPath, creating the folder first;
     * getUriFromBitmap expects that same file name. Only IOException gives false, and other
     * exceptions propagate.
     */
    fun saveBitmapInCache(imgPath: File, bitmap: Bitmap): Boolean {
        return try {
            // CreateFolder
            imgPath.mkdirs()
            val outputStream = FileOutputStream(imgPath.toString() + "/PreviewCard.png")
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.close()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Builds a content URI for PreviewCard.png in imgPath through the same ".file_provider"
     * authority as the share code; returns null if the provider rejects the file.
     */
    @Suppress("DEPRECATION")
    fun getUriFromBitmap(context: Context, imgPath: File): Uri? {
        try {
            val newFile = File(imgPath, "PreviewCard.png")
            return FileProvider.getUriForFile(context, context.packageName + ".file_provider", newFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads SavedViewConfig.json from the folder SaveCardPreview wrote for savedDirName; returns
     * null if the file is missing or reading fails.
     */
    @Suppress("DEPRECATION")
    fun getStringDataFromSavedViewJsonFile(context: Context, savedDirName: String): String? {
        val dir = File(context.cacheDir.toString() + File.separator + "CardMakerPro" + File.separator + savedDirName)
        val textFile = File(dir, "SavedViewConfig.json")
        if (textFile.exists() && textFile.isFile) {

            var input: InputStream? = null
            return try {
                input = FileInputStream(textFile)

                val buffer = StringBuilder()
                // The saved config is written as a single line
                val reader = input.bufferedReader()
                // Only the first line is read. An empty file gives no line, so iterating it
                // throws, and the catch returns null.
                for (ch in reader.readLine()) {
                    buffer.append(ch)
                }
                buffer.toString()

            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                input?.close()
            }
        }
        return null
    }

    /**
     * Rebuilds saved text and image views from the JSON array that saveCardChildViewsDataInJson
     * produced and adds them to the layout. The context must be an EditingActivity, because each
     * view gets that activity's MultiTouch listener. Objects with an unknown view type are
     * ignored.
     */
    fun addSavedViewToLayout(context: Context, jsonArray: JSONArray, clCard: ConstraintLayout) {
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                // Skips the null gaps left where saving skipped a child, as well as empty objects.
                if (jsonObject != null && jsonObject.length() > 0) {
                    val viewType = jsonObject.optString("SVViewType")
                    if (viewType == "ViewTypeText") {
                        val textView = AppCompatTextView(context)
                        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        textView.layoutParams = layoutParams
                        // Reuses the saved id so that the image file names, which are built from
                        // ids, still match; a new id is generated only when the key is missing.
                        textView.id = jsonObject.optInt("SVViewId", View.generateViewId())
                        textView.tag = viewType
                        // Numbers come back as strings through optString and are then parsed; a
                        // missing key falls back to "0".
                        val posX = jsonObject.optString("SVPosX", "0")
                        textView.x = posX.toFloat()
                        val posY = jsonObject.optString("SVPosY", "0")
                        textView.y = posY.toFloat()
                        // A missing scale key gives a scale of 0, which makes the view invisible,
                        // so saved data must carry both scale values.
                        val scaleX = jsonObject.optString("SVScaleX", "0")
                        textView.scaleX = scaleX.toFloat()
                        val scaleY = jsonObject.optString("SVScaleY", "0")
                        textView.scaleY = scaleY.toFloat()
                        textView.text = jsonObject.optString("SVTextContent", "")
                        // The stored float is read as an int and applied as sp: a stored 16.0
                        // gives 16 sp.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, jsonObject.optInt("SVTextSize", 12).toFloat())
                        val fontTypeFaceStr = jsonObject.optString("SVFontStyle", "")
                        // Gives Typeface.DEFAULT unless getTextStyleList has already filled the
                        // font list.
                        val tf = CommonUtilities.getTypeFaceFromTypefaceString(fontTypeFaceStr)
                        textView.contentDescription = fontTypeFaceStr
                        textView.setTypeface(tf, jsonObject.optInt("SVTextStyle", Typeface.NORMAL))
                        // Decodes the inverted encoding from saving: a clear underline bit means
                        // the text was underlined, so the underline is added. A missing key
                        // defaults to the bit set, which means no underline.
                        if (jsonObject.optInt("SVTextIsUnderlined", Paint.UNDERLINE_TEXT_FLAG) and Paint.UNDERLINE_TEXT_FLAG == 0) {
                            textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        } else {
                            textView.paintFlags = textView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                        }
                        // Same inverted decoding for strike-through; a missing key means no
                        // strike-through.
                        if (jsonObject.optInt("SVTextIsStrike", Paint.STRIKE_THRU_TEXT_FLAG) and Paint.STRIKE_THRU_TEXT_FLAG == 0) {
                            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        } else {
                            textView.paintFlags = textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        }

                        // Default colour 0 is fully transparent, so text saved without a colour
                        // would not show.
                        textView.setTextColor(jsonObject.optInt("SVTextColor", 0))
                        val alpha = jsonObject.optString("SVTextAlpha", "0")
                        textView.alpha = alpha.toFloat()
                        // Gravity is restored from its saved integer, with centred as the default.
                        textView.gravity = jsonObject.optInt("SVTextAlign", Gravity.CENTER)
                        val lineSpacing = jsonObject.optString("SVLineSpacing", "0")
                        // Saved extra line spacing is added in pixels with a multiplier of 1,
                        // matching what lineSpacingExtra returned at save time.
                        textView.setLineSpacing(lineSpacing.toFloat(), 1f)
                        val textSpacing = jsonObject.optString("SVTextSpacing", "0")
                        textView.letterSpacing = textSpacing.toFloat()

                        // Casts the context to EditingActivity; any other context throws
                        // ClassCastException.
                        textView.setOnTouchListener((context as EditingActivity).MultiTouch())
                        clCard.addView(textView)
                    }

                    // All three image types are rebuilt the same way; the tag keeps the type so
                    // the view can be saved again.
                    if (viewType == "ViewTypeIcon" || viewType == "ViewTypeLogo" || viewType == "ViewTypeShape") {
                        val imageView = AppCompatImageView(context)
                        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        imageView.layoutParams = layoutParams
                        imageView.id = jsonObject.optInt("SVViewId", View.generateViewId())
                        imageView.tag = viewType

                        val posX = jsonObject.optString("SVPosX", "0")
                        imageView.x = posX.toFloat()
                        val posY = jsonObject.optString("SVPosY", "0")
                        imageView.y = posY.toFloat()
                        val scaleX = jsonObject.optString("SVScaleX", "0")
                        imageView.scaleX = scaleX.toFloat()
                        val scaleY = jsonObject.optString("SVScaleY", "0")
                        imageView.scaleY = scaleY.toFloat()

                        // Width and height are fixed from the saved pixel size, 100 by 100 when
                        // missing, replacing the wrap-content parameters set above.
                        val lpIc = imageView.layoutParams
                        lpIc.width = jsonObject.optInt("SVWidth", 100)
                        lpIc.height = jsonObject.optInt("SVHeight", 100)
                        imageView.layoutParams = lpIc

                        // Decoding a missing or unreadable file gives null, which leaves the image
                        // view empty.
                        val bitmap = BitmapFactory.decodeFile(jsonObject.optString("SVImagePath", ""))
                        imageView.setImageBitmap(bitmap)

                        // "-1" means no colour filter. A non-numeric string makes toInt throw, and
                        // nothing here catches it, so it propagates to the caller.
                        val imageColor = jsonObject.optString("SVImageColor", "-1")
                        val iColor = imageColor.toInt()
                        if (iColor != -1) {
                            // The colour is stored back in contentDescription so that a later save
                            // records it again.
                            imageView.contentDescription = imageColor
                            if (viewType == "ViewTypeLogo") {
                                imageView.setColorFilter(iColor)
                            } else {
                                imageView.setColorFilter(iColor)
                            }
                        }

                        // A missing alpha key gives 0, which makes the image fully transparent.
                        val imageAlpha = jsonObject.optString("SVImageAlpha", "0")
                        imageView.alpha = imageAlpha.toFloat()
                        imageView.setOnTouchListener((context as EditingActivity).MultiTouch())
                        clCard.addView(imageView)
                    }
                }
            }
        }
    }

    /**
     * Returns false both when the key is absent and when it is stored as false.
     */
    fun getIsPurchasedCardFromPref(context: Context, isPurchasedCardNo: String): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        var isPremiumTemplate = false
        if (prefs.contains(isPurchasedCardNo)) {
            isPremiumTemplate = prefs.getBoolean(isPurchasedCardNo, false)
        }
        return isPremiumTemplate
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * getIsPurchasedCardFromPref sees the new value straight away.
     */
    fun setIsPurchasedCardFromInPref(context: Context, isPurchasedCardNo: String, isPurchased: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(isPurchasedCardNo, isPurchased).apply()
    }
}
