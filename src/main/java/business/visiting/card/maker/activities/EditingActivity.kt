/*
 * Runs the card editor, where the front and back ConstraintLayouts hold the card's items as child
 * views. A right-panel tap fills the format list, a format entry fills the option list or shows
 * the SeekBar, and seekBarType tells onProgressChanged which property the bar moves. Every format
 * action works on selectedView: a touch through MultiTouch sets it, a tap on the bare card clears
 * it, and a new or duplicated item takes it over. A card starts either from a template position,
 * inflating that template's two layouts, or from a saved folder whose JSON restores itemPos and
 * both sides' views. isFrontSide decides which card gets new items and Clean.
 */
package business.visiting.card.maker.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import business.visiting.card.maker.R
import business.visiting.card.maker.adapters.AlignTextAdapter
import business.visiting.card.maker.adapters.ColorListAdapter
import business.visiting.card.maker.adapters.FormatIconAdapter
import business.visiting.card.maker.adapters.FormatLogoAdapter
import business.visiting.card.maker.adapters.FormatShapeAdapter
import business.visiting.card.maker.adapters.FormatTextAdapter
import business.visiting.card.maker.adapters.IconShapeLogoListAdapter
import business.visiting.card.maker.adapters.RightPanelAdapter
import business.visiting.card.maker.adapters.TextStyleListAdapter
import business.visiting.card.maker.common.CommonUtilities
import business.visiting.card.maker.interfaces.AdapterItemCallback
import business.visiting.card.maker.interfaces.AdapterItemTypeCallback
import business.visiting.card.maker.interfaces.AlignTextItemCallback
import business.visiting.card.maker.interfaces.ColorItemTypeCallback
import business.visiting.card.maker.interfaces.FormatIconItemCallback
import business.visiting.card.maker.interfaces.FormatLogoItemCallback
import business.visiting.card.maker.interfaces.FormatShapeItemCallback
import business.visiting.card.maker.interfaces.FormatTextItemCallback
import business.visiting.card.maker.interfaces.TextStyleItemCallback
import business.visiting.card.maker.pojo.RightPanelClass
import business.visiting.card.maker.pojo.TemplateClass
import org.json.JSONObject
import kotlin.math.hypot

/**
 * The card editor: the front and back cards, the right panel of tools, and the bottom lists and
 * SeekBar that format the item last touched on the side shown.
 */
class EditingActivity : AppCompatActivity(), View.OnClickListener, AdapterItemCallback, AdapterItemTypeCallback,
    FormatTextItemCallback, FormatIconItemCallback, FormatShapeItemCallback, FormatLogoItemCallback,
    TextStyleItemCallback, AlignTextItemCallback, ColorItemTypeCallback, SeekBar.OnSeekBarChangeListener {

    /**
     * Assigned in initViews, which onCreate runs before loadDataFromIntent, so every later use
     * finds both cards set.
     */
    lateinit var clFrontCard: ConstraintLayout
    lateinit var clBackCard: ConstraintLayout
    /**
     * Template position: it picks the template pictures and layouts and goes to the save task. A
     * reopened card must restore it before setTemplateImages runs.
     */
    private var itemPos = 0
    /**
     * Folder the save task writes to. A new card gets a name built from the current date; a
     * reopened card keeps its old folder, so saving again overwrites it.
     */
    private var savedDirName = ""
    /**
     * Replaced by setTemplateImages and handed to the save task.
     */
    private var templateClass = TemplateClass()
    /**
     * True while the front is shown; flipCardSide toggles it and getShownCard reads it.
     */
    private var isFrontSide = true
    /**
     * Handed to the leave-confirmation helper. Only Save sets it, and nothing resets it.
     */
    private var isSaved = false
    /**
     * The item every format action changes; null means nothing is selected, and most actions then
     * toast or return.
     */
    private var selectedView: View? = null
    /**
     * Empty means the SeekBar changes nothing; otherwise one of the names onProgressChanged
     * matches.
     */
    private var seekBarType = ""
    /**
     * Read by position in onAdapterItemClick and flipCardSide, so it must be the same list the
     * right-panel adapter shows.
     */
    private var rightPanelClassArrayList = ArrayList<RightPanelClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editing)
        // initViews must come first, since loadDataFromIntent inflates into and restores onto the
        // card layouts it finds.
        initViews()
        loadDataFromIntent()
    }

    private fun initViews() {
        clFrontCard = findViewById(R.id.clFrontCard)
        clBackCard = findViewById(R.id.clBackCard)
        val ivFrontCard = findViewById<AppCompatImageView>(R.id.ivFrontCard)
        val ivBackCard = findViewById<AppCompatImageView>(R.id.ivBackCard)
        // The cards and the grid take the size the card pictures get on the first layout pass.
        ivFrontCard.viewTreeObserver.addOnGlobalLayoutListener(FrontCardLayoutListener(ivFrontCard, this))
        ivBackCard.viewTreeObserver.addOnGlobalLayoutListener(BackCardLayoutListener(ivBackCard, this))

        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.imgDownload).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.imgShare).setOnClickListener(this)
        findViewById<SeekBar>(R.id.sbValue).setOnSeekBarChangeListener(this)
        // A tap on the card outside its items clears the selection
        clFrontCard.setOnClickListener(this)
        clBackCard.setOnClickListener(this)

        // The adapter reports a position, and onAdapterItemClick looks up that entry's name in
        // this same list.
        rightPanelClassArrayList = CommonUtilities.getRightPanelList(this)
        findViewById<RecyclerView>(R.id.rvRightPanel).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvRightPanel).adapter = RightPanelAdapter(this, rightPanelClassArrayList, this)
        // Both bottom lists get their layout managers here; their adapters are swapped in later by
        // setFormatAdapter and setOptionAdapter.
        findViewById<RecyclerView>(R.id.rvFormatList).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvOptionList).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        // Fonts are listed before any saved text is restored, so its font name resolves.
        CommonUtilities.getTextStyleList(this)
    }

    private fun loadDataFromIntent() {
        // Two ways in: a saved card rebuilt from its JSON, or a new card built from a template
        // position.
        if (intent.getStringExtra("IsFrom") == "IsFromSavedCardList") {
            // Saving again writes into the same folder
            savedDirName = intent.getStringExtra("SavedDirName") ?: ""
            try {
                // When the helper returns null, the empty object gives itemPos 0 and adds no
                // views. A file that doesn't parse throws, and the catch leaves the card as it
                // stands.
                val jsonObject = JSONObject(CommonUtilities.getStringDataFromSavedViewJsonFile(this, savedDirName) ?: "{}")
                itemPos = jsonObject.optInt("SVTemplateItemPos", 0)
                // Runs after itemPos is read, so the pictures match the saved template.
                setTemplateImages()
                jsonObject.optJSONArray("SVFrontCardSavedViews")?.let { CommonUtilities.addSavedViewToLayout(this, it, clFrontCard) }
                jsonObject.optJSONArray("SVBackCardSavedViews")?.let { CommonUtilities.addSavedViewToLayout(this, it, clBackCard) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // With no ItemPos extra, the first template (position 0) is used.
            itemPos = intent.getIntExtra("ItemPos", 0)
            savedDirName = CommonUtilities.getCurrentDateInDatabaseFormat()
            setTemplateImages()
            // attachToRoot true adds the template's items as children of each card layout, which
            // the loop below walks.
            layoutInflater.inflate(CommonUtilities.getFrontTemplateViewFromPosition(itemPos), clFrontCard, true)
            layoutInflater.inflate(CommonUtilities.getBackTemplateViewFromPosition(itemPos), clBackCard, true)
            // Only direct children of each card get a MultiTouch listener. That lets the
            // template's items be selected and dragged the same way as items added later.
            for (clCard in arrayOf(clFrontCard, clBackCard)) {
                for (i in 0 until clCard.childCount) {
                    clCard.getChildAt(i).setOnTouchListener(MultiTouch())
                }
            }
        }
    }

    private fun setTemplateImages() {
        // Must follow any change of itemPos; both card pictures and both layout backgrounds come
        // from the result.
        templateClass = CommonUtilities.getTemplateImagesFromItemPos(this, itemPos)
        findViewById<AppCompatImageView>(R.id.ivFrontCard).setImageDrawable(templateClass.frontImage)
        findViewById<AppCompatImageView>(R.id.ivBackCard).setImageDrawable(templateClass.backImage)
        // The card layouts draw the picture as their own background, so saved images include it.
        clFrontCard.background = templateClass.frontImage?.constantState?.newDrawable()
        // newDrawable gives each layout its own drawable from the shared constant state. That way
        // the layout and the image view don't share one drawable's bounds.
        clBackCard.background = templateClass.backImage?.constantState?.newDrawable()
    }

    override fun onBackPressed() {
        // The helper decides from isSaved whether leaving needs confirming.
        CommonUtilities.showAlertFinishOnClick(this, isSaved)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> CommonUtilities.showAlertFinishOnClick(this, isSaved)
            // Download and Share run the same preview task over both cards and differ only in the
            // mode string.
            R.id.imgDownload -> CommonUtilities.GenerateCardPreview(this, clFrontCard, clBackCard, "Download").execute()
            R.id.imgShare -> CommonUtilities.GenerateCardPreview(this, clFrontCard, clBackCard, "Share").execute()
            // Only taps on bare card space land here. MultiTouch returns true for every touch on
            // an item, so a tap on an item never becomes a click on the card behind it.
            R.id.clFrontCard, R.id.clBackCard -> {
                hideOptions()
                selectedView = null
            }
        }
    }

    /**
     * The side that new items, Clean and the edit dialog's new text work on.
     */
    private fun getShownCard(): ConstraintLayout = if (isFrontSide) clFrontCard else clBackCard

    /*Right panel*/
    override fun onAdapterItemClick(mPos: Int) {
        // Clears the SeekBar and option list left by the last tool. The format list stays until
        // the next tool replaces it.
        hideOptions()
        // Matched by the entry's name. Entry 0 carries either side name, so both names lead to the
        // flip.
        when (rightPanelClassArrayList[mPos].name) {
            "Front Side", "Back Side" -> flipCardSide()
            "Text" -> setFormatAdapter(FormatTextAdapter(this, CommonUtilities.getFormatTextList(this), this))
            "Icon" -> setFormatAdapter(FormatIconAdapter(this, CommonUtilities.getFormatIconList(this), this))
            "Shape" -> setFormatAdapter(FormatShapeAdapter(this, CommonUtilities.getFormatShapeList(this), this))
            "Logo" -> setFormatAdapter(FormatLogoAdapter(this, CommonUtilities.getFormatLogoList(this), this))
            "Clean" -> cleanShownCard()
            "Preview" -> CommonUtilities.GenerateCardPreview(this, clFrontCard, clBackCard, "Preview").execute()
            "Save" -> {
                // The flag and RESULT_OK with IsDataUpdated are set before the save task starts,
                // so the caller learns of the change even if the user leaves right after.
                isSaved = true
                val intent = Intent()
                intent.putExtra("IsDataUpdated", true)
                setResult(Activity.RESULT_OK, intent)
                CommonUtilities.SaveCardPreview(this, clFrontCard, clBackCard, itemPos, templateClass, savedDirName).execute()
            }
        }
    }

    // The hidden side stays INVISIBLE, not GONE: the previews take both sides' drawing caches.
    private fun flipCardSide() {
        // Each call swaps the side, e.g. front shown becomes back shown, and makes the image view
        // and layout of each side match.
        isFrontSide = !isFrontSide
        val frontVisibility = if (isFrontSide) View.VISIBLE else View.INVISIBLE
        val backVisibility = if (isFrontSide) View.INVISIBLE else View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivFrontCard).visibility = frontVisibility
        clFrontCard.visibility = frontVisibility
        findViewById<AppCompatImageView>(R.id.ivBackCard).visibility = backVisibility
        clBackCard.visibility = backVisibility
        // Entry 0 is the side toggle. Its name alternates between the two names onAdapterItemClick
        // treats as a flip.
        rightPanelClassArrayList[0].name = if (isFrontSide) "Front Side" else "Back Side"
        // Dropping the selection keeps format actions from reaching an item on the side now
        // hidden.
        selectedView = null
    }

    private fun cleanShownCard() {
        val clCard = getShownCard()
        // An empty card gets a toast and no dialog.
        if (clCard.childCount == 0) {
            CommonUtilities.showToast(this, "There are no items in editor.")
            return
        }
        showConfirmDialog("Are you sure do you want to clean this screen?", "Clean") {
            // Removes every item of the shown side only; the other side is untouched.
            clCard.removeAllViews()
            selectedView = null
        }
    }

    private fun setFormatAdapter(adapter: RecyclerView.Adapter<*>) {
        // The format list stays visible until another adapter replaces it; hideOptions never hides
        // it.
        findViewById<RecyclerView>(R.id.rvFormatList).adapter = adapter
        findViewById<RecyclerView>(R.id.rvFormatList).visibility = View.VISIBLE
    }

    private fun setOptionAdapter(adapter: RecyclerView.Adapter<*>) {
        // Shown in place of any earlier option list; hideOptions hides it again.
        findViewById<RecyclerView>(R.id.rvOptionList).adapter = adapter
        findViewById<RecyclerView>(R.id.rvOptionList).visibility = View.VISIBLE
    }

    private fun showSeekBar(type: String, max: Int, progress: Int) {
        val sbValue = findViewById<SeekBar>(R.id.sbValue)
        // The type is set after the progress, so showing the bar changes nothing
        seekBarType = ""
        // Max is set before progress because SeekBar clamps progress to 0..max. For example, an
        // image 150 wide needs max 300 set first, and a text size above 100 shows as 100.
        sbValue.max = max
        sbValue.progress = progress
        seekBarType = type
        sbValue.visibility = View.VISIBLE
    }

    private fun hideOptions() {
        // Clearing the type first means no later progress change reaches the selected item.
        seekBarType = ""
        findViewById<SeekBar>(R.id.sbValue).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvOptionList).visibility = View.GONE
    }

    private fun showConfirmDialog(message: String, positiveCaption: String, onConfirm: () -> Unit) {
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle("Confirm")
        mBuilder.setMessage(message)
        // onConfirm runs only from the positive button; Cancel just closes the dialog.
        mBuilder.setPositiveButton(positiveCaption) { dialog, _ ->
            dialog.dismiss()
            onConfirm()
        }
        mBuilder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        mBuilder.create().show()
    }

    private fun removeSelectedView() {
        showConfirmDialog("Are you sure do you want to remove this item?", "Remove") {
            (selectedView?.parent as? ViewGroup)?.removeView(selectedView)
            selectedView = null
        }
    }

    /*Text*/
    override fun onFormatTextItemCallback(mPos: Int) {
        // Hides any SeekBar or option list left over from the previous text action.
        hideOptions()
        val name = CommonUtilities.formatTextClassArrayList[mPos].name
        val textView = selectedView as? AppCompatTextView
        // Edit works with or without a selection; every other text action needs a selected text
        // item.
        if (name == "Edit") {
            showEditTextDialog(textView)
            return
        }
        if (textView == null) {
            CommonUtilities.showToast(this, "Please select item first.")
            return
        }
        // Size is shown in sp: textSize is in pixels, so dividing by scaledDensity matches
        // onProgressChanged's COMPLEX_UNIT_SP. For example, 48px at 3.0 gives 16. Opacity maps
        // alpha 0.5 to 50.
        when (name) {
            "Size" -> showSeekBar("Size", 100, (textView.textSize / resources.displayMetrics.scaledDensity).toInt())
            "Style" -> setOptionAdapter(TextStyleListAdapter(this, CommonUtilities.textStyleClassArrayList, this))
            "Align" -> setOptionAdapter(AlignTextAdapter(this, CommonUtilities.getAlignTextIconList(this), this))
            "Opacity" -> showSeekBar("Opacity", 100, (textView.alpha * 100).toInt())
            "Color" -> setOptionAdapter(ColorListAdapter(this, CommonUtilities.getTextColorList(this), "Text", this))
            "Delete" -> removeSelectedView()
        }
    }

    // With no text item selected the entered text becomes a new item on the side shown
    private fun showEditTextDialog(textView: AppCompatTextView?) {
        val etText = EditText(this)
        etText.setText(textView?.text)
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle("Text")
        mBuilder.setView(etText)
        mBuilder.setPositiveButton("OK") { dialog, _ ->
            val text = etText.text.toString().trim()
            if (text.isEmpty()) {
                // The dialog still closes after the toast, because dismiss runs after every
                // branch.
                CommonUtilities.showToast(this, "Please enter some text.")
            } else if (textView != null) {
                textView.text = text
            } else {
                val newTextView = AppCompatTextView(this)
                newTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Same tag prefix the image items use, followed by the kind.
                newTextView.tag = "ViewTypeText"
                newTextView.text = text
                newTextView.setOnTouchListener(MultiTouch())
                // The new text joins the shown card and becomes the selection, so the next format
                // action applies to it.
                getShownCard().addView(newTextView)
                selectedView = newTextView
            }
            dialog.dismiss()
        }
        mBuilder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        mBuilder.create().show()
    }

    override fun onTextStyleItemCallback(mPos: Int) {
        // Ignored when the selection is missing or is not text.
        val textView = selectedView as? AppCompatTextView ?: return
        val tsc = CommonUtilities.textStyleClassArrayList[mPos]
        // Passing the current style keeps bold and italic set when the font changes.
        textView.setTypeface(tsc.fontTypeFace, textView.typeface.style)
        // The font file name is what save writes and reopen looks up
        textView.contentDescription = tsc.name
    }

    override fun onAlignTextItemCallback(mPos: Int) {
        val textView = selectedView as? AppCompatTextView ?: return
        // Bold and italic rebuild from the font named in contentDescription, so toggling keeps the
        // chosen font. An empty name still goes to the helper.
        val fontTypeFace = CommonUtilities.getTypeFaceFromTypefaceString(textView.contentDescription?.toString() ?: "")
        // The xor cases toggle one flag. For example, style 0 with Bold becomes BOLD, and again
        // becomes 0; BOLD_ITALIC with Italic becomes BOLD. Line Space shows spacing extra in
        // pixels up to 50, and Text Space shows letterSpacing 0.05 as 5.
        when (CommonUtilities.alignTextClassArrayList[mPos].name) {
            "Center" -> textView.gravity = Gravity.CENTER
            "Left" -> textView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            "Right" -> textView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            "Bold" -> textView.setTypeface(fontTypeFace, textView.typeface.style xor Typeface.BOLD)
            "Italic" -> textView.setTypeface(fontTypeFace, textView.typeface.style xor Typeface.ITALIC)
            "Underlined" -> textView.paintFlags = textView.paintFlags xor Paint.UNDERLINE_TEXT_FLAG
            "Strike" -> textView.paintFlags = textView.paintFlags xor Paint.STRIKE_THRU_TEXT_FLAG
            "Line Space" -> showSeekBar("Line Space", 50, textView.lineSpacingExtra.toInt())
            "Text Space" -> showSeekBar("Text Space", 100, (textView.letterSpacing * 100).toInt())
        }
    }

    override fun onColorItemClick(mType: String, mPos: Int) {
        // Text colours come from their own list and are set directly, without going through
        // contentDescription.
        if (mType == "Text") {
            (selectedView as? AppCompatTextView)?.setTextColor(CommonUtilities.textColorClassArrayList[mPos].colorValue)
            return
        }
        val imageView = selectedView as? AppCompatImageView ?: return
        // The type is the one passed to ColorListAdapter; any type other than Icon or Shape reads
        // the logo colours.
        val colorList = when (mType) {
            "Icon" -> CommonUtilities.iconColorClassArrayList
            "Shape" -> CommonUtilities.shapeColorClassArrayList
            else -> CommonUtilities.logoColorClassArrayList
        }
        setImageColor(imageView, colorList[mPos].colorValue.toString())
    }

    // The colour int travels as decimal text in contentDescription, which save writes as SVImageColor
    private fun setImageColor(imageView: AppCompatImageView, color: CharSequence?) {
        // A null colour changes nothing, so a duplicate of an item that was never coloured stays
        // uncoloured.
        if (color != null) {
            // The decimal text parses back to the colour int, which may be negative.
            imageView.setColorFilter(color.toString().toInt())
            imageView.contentDescription = color
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // No selection, or an empty seekBarType (as while showSeekBar sets progress), means
        // nothing changes.
        val view = selectedView ?: return
        when (seekBarType) {
            "Size" -> if (view is AppCompatTextView) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress.coerceAtLeast(1).toFloat())
            } else {
                val layoutParams = view.layoutParams
                layoutParams.width = progress.coerceAtLeast(1)
                layoutParams.height = progress.coerceAtLeast(1)
                view.layoutParams = layoutParams
            }
            "Opacity" -> view.alpha = progress / 100f
            "Line Space" -> (view as? AppCompatTextView)?.setLineSpacing(progress.toFloat(), 1f)
            "Text Space" -> (view as? AppCompatTextView)?.letterSpacing = progress / 100f
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    /*Icon, Shape and Logo: one code path, told apart by the kind and the view's tag*/
    override fun onFormatIconItemCallback(mPos: Int) {
        // Each list forwards the tapped entry's name along with its kind, so all three share
        // onFormatImageItem.
        onFormatImageItem("Icon", CommonUtilities.formatIconClassArrayList[mPos].name)
    }

    override fun onFormatShapeItemCallback(mPos: Int) {
        onFormatImageItem("Shape", CommonUtilities.formatShapeClassArrayList[mPos].name)
    }

    override fun onFormatLogoItemCallback(mPos: Int) {
        onFormatImageItem("Logo", CommonUtilities.formatLogoClassArrayList[mPos].name)
    }

    private fun onFormatImageItem(type: String, name: String) {
        // Hides any SeekBar or option list left over from the previous action.
        hideOptions()
        // The entry named after its own kind, e.g. Icon in the icon list, opens the picker and
        // needs no selection.
        if (name == type) {
            val list = when (type) {
                "Icon" -> CommonUtilities.getIconList(this)
                "Shape" -> CommonUtilities.getShapeList(this)
                else -> CommonUtilities.getLogoList(this)
            }
            setOptionAdapter(IconShapeLogoListAdapter(this, list, type, this))
            return
        }
        val imageView = selectedView as? AppCompatImageView
        // The tag must match the kind, so a selected shape is refused icon actions.
        if (imageView == null || imageView.tag != "ViewType$type") {
            CommonUtilities.showToast(this, "Please select item first.")
            return
        }
        // Size shows the width in pixels, up to 300. Duplicate copies the bitmap, size, colour and
        // alpha, and places the copy 20 pixels right and down on the shown card. addImageView
        // makes the copy the selection.
        when (name) {
            "Color" -> {
                val colorList = when (type) {
                    "Icon" -> CommonUtilities.getIconColorList(this)
                    "Shape" -> CommonUtilities.getShapeColorList(this)
                    else -> CommonUtilities.getLogoColorList(this)
                }
                setOptionAdapter(ColorListAdapter(this, colorList, type, this))
            }
            "Opacity" -> showSeekBar("Opacity", 100, (imageView.alpha * 100).toInt())
            "Size" -> showSeekBar("Size", 300, imageView.layoutParams.width)
            "Duplicate" -> showConfirmDialog("Are you sure do you want to duplicate this item?", "Duplicate") {
                // Reads the drawable as a BitmapDrawable, the kind addImageView sets.
                val copyView = addImageView(type, (imageView.drawable as BitmapDrawable).bitmap, imageView.layoutParams.width, imageView.layoutParams.height)
                setImageColor(copyView, imageView.contentDescription)
                copyView.alpha = imageView.alpha
                copyView.x = imageView.x + 20
                copyView.y = imageView.y + 20
            }
            "Delete" -> removeSelectedView()
        }
    }

    override fun onAdapterItemTypeClick(mType: String, mPos: Int) {
        // Picks the same list the picker adapter was built from for this type; any type other than
        // Icon or Shape reads the logos.
        val list = when (mType) {
            "Icon" -> CommonUtilities.iconClassArrayList
            "Shape" -> CommonUtilities.shapeClassArrayList
            else -> CommonUtilities.logoClassArrayList
        }
        try {
            // Paths stored as asset URLs lose their prefix, leaving the name relative to the
            // assets folder.
            val inputStream = assets.open(list[mPos].path.replace("file:///android_asset/", ""))
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            // A picked item starts 100x100 pixels on the shown card and becomes the selection. A
            // failure to open the asset is logged and adds nothing.
            addImageView(mType, bitmap, 100, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Save names each picture file after the view id, so every image item gets an id no other view has
    private fun addImageView(type: String, bitmap: Bitmap, width: Int, height: Int): AppCompatImageView {
        val imageView = AppCompatImageView(this)
        imageView.layoutParams = ViewGroup.LayoutParams(width, height)
        var viewId = View.generateViewId()
        // generateViewId doesn't check the views already on screen, so ids already present in the
        // layout are skipped.
        while (findViewById<View>(viewId) != null) viewId = View.generateViewId()
        imageView.id = viewId
        // onFormatImageItem compares this tag against the kind.
        imageView.tag = "ViewType$type"
        imageView.setImageDrawable(BitmapDrawable(resources, bitmap))
        imageView.setOnTouchListener(MultiTouch())
        getShownCard().addView(imageView)
        selectedView = imageView
        return imageView
    }

    /**
     * A touch selects the item, one finger drags it, two fingers scale it by the change of their
     * distance.
     */
    inner class MultiTouch : View.OnTouchListener {
        /**
         * Offset from the finger's raw screen point to the view's position; NaN means it must be
         * taken again on the next move.
         */
        private var dX = 0f
        private var dY = 0f
        /**
         * Finger distance and scale taken when the second finger lands; every pinch step scales
         * from these.
         */
        private var oldDistance = 0f
        private var oldScale = 1f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Touching another item hides the previous item's options; touching the same
                    // item keeps them.
                    if (selectedView != view) hideOptions()
                    selectedView = view
                    // For example, view at x 100 and finger at raw 250 gives dX -150. Moving the
                    // finger to 300 puts the view at 150.
                    dX = view.x - event.rawX
                    dY = view.y - event.rawY
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    oldDistance = getDistance(view, event)
                    // Scaling starts from the current scale, so a second pinch continues the
                    // first.
                    oldScale = view.scaleX
                }
                // The finger left on the glass drags from where it is on its next move
                MotionEvent.ACTION_POINTER_UP -> dX = Float.NaN
                // Two or more fingers scale; one finger drags.
                MotionEvent.ACTION_MOVE -> if (event.pointerCount > 1) {
                    // Fingers that started 10 or fewer pixels apart don't scale, which keeps the
                    // ratio from blowing up. For example, 200 growing to 300 at scale 1 gives 1.5.
                    if (oldDistance > 10f) {
                        view.scaleX = oldScale * getDistance(view, event) / oldDistance
                        // Height follows width, so items keep their proportions.
                        view.scaleY = view.scaleX
                    }
                } else {
                    if (dX.isNaN()) {
                        dX = view.x - event.rawX
                        dY = view.y - event.rawY
                    }
                    view.x = event.rawX + dX
                    view.y = event.rawY + dY
                }
            }
            // Claiming every touch keeps the whole gesture on this item and keeps taps from
            // clicking the card below.
            return true
        }

        // The event's points are in the view's own scaled coordinates, so the scale turns them back to screen distance
        private fun getDistance(view: View, event: MotionEvent): Float {
            // Uses the first two pointers only.
            return hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.scaleX
        }
    }
}
