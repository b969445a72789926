/*
 * Lists saved business cards, each kept as a folder under the app cache, and lets the user preview
 * either side, copy both sides to the public Pictures folder, share them, open them for editing or
 * delete them. onCreate starts LoadCardsFromStorage, which rebuilds savedCardClassArrayList from
 * disk and attaches a fresh SavedCardAdapter. The adapter reports taps through
 * onAdapterItemTypeClick with an action string and a list position. Actions that need storage
 * permission keep that string and position in fields, so onRequestPermissionsResult can resume
 * them after the grant. A native ad loads separately into a placeholder frame.
 */
package business.visiting.card.maker.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import business.visiting.card.maker.R
import business.visiting.card.maker.adapters.SavedCardAdapter
import business.visiting.card.maker.common.CommonConstants
import business.visiting.card.maker.common.CommonUtilities
import business.visiting.card.maker.custom.TouchImageView
import business.visiting.card.maker.interfaces.AdapterItemTypeCallback
import business.visiting.card.maker.pojo.SavedCardClass
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class SavedCardActivity : AppCompatActivity(), AdapterItemTypeCallback, View.OnClickListener {

    /**
     * Backing list for the adapter, indexed by the positions the adapter reports; it is replaced
     * with a new list at the start of every load, so positions are only valid against the latest
     * load.
     */
    private var savedCardClassArrayList : ArrayList<SavedCardClass> = ArrayList()
    /**
     * Reassigned after every load and every delete, and notifications must go to whichever
     * instance is currently attached to the RecyclerView.
     */
    private lateinit var savedCardAdapter : SavedCardAdapter
    /**
     * Position and action of the last adapter tap, kept so the permission result can repeat the
     * same action on the same card.
     */
    private var mPos : Int = 0
    private var mType : String = ""
    /**
     * Chooses between editing and deleting when a permission grant resumes an "Edit" or "Delete"
     * tap; it is ignored for the other actions.
     */
    private var isEditCard: Boolean = true

    /**
     * Held so a previously delivered ad can be destroyed when a new one replaces it.
     */
    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_card)
        initViews()
        // Loading runs on a background thread behind a blocking progress dialog, and the list
        // appears only when it finishes.
        LoadCardsFromStorage(this).execute()

        loadNativeAd(this)
    }


    /**
     * Builds an ad request with unmuted video and places the delivered ad into fl_adplaceholder.
     * Only a NullPointerException raised while the request is built is caught; failures reported
     * later are passed to the listener, which does nothing beyond the default.
     */
    private fun loadNativeAd(context: Context) {
        try {
            val videoOptions = VideoOptions.Builder().setStartMuted(false).build()
            val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

            val builder =
                AdLoader.Builder(context, getString(R.string.admob_native_id_saved))
            builder.forNativeAd { unifiedNativeAd ->
                if (nativeAd != null) {
                    // Releases the earlier ad's resources before the reference is overwritten, so
                    // at most one delivered ad is held at a time.
                    nativeAd!!.destroy()
                }
                nativeAd = unifiedNativeAd
                val fl_adplaceholder = findViewById<FrameLayout>(R.id.fl_adplaceholder)
                // The frame is looked up null-safely, so the ad is dropped without error when the
                // layout has no placeholder.
                if (fl_adplaceholder != null) {
                    val adView = layoutInflater
                        .inflate(R.layout.native_admob_ad, null) as NativeAdView
                    populateUnifiedNativeAdView(unifiedNativeAd, adView)
                    // The frame is cleared before the new view is added, so a second delivered ad
                    // replaces the first instead of stacking on top of it.
                    fl_adplaceholder.removeAllViews()
                    fl_adplaceholder.addView(adView)
                }
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                }

                override fun onAdLoaded() {
                    val frame: FrameLayout = findViewById(R.id.fl_adplaceholder)
                    // Clearing the background removes whatever placeholder look the frame has
                    // until an ad has loaded.
                    frame.background = null
                    super.onAdLoaded()
                }
            }).withNativeAdOptions(adOptions).build().loadAd(AdRequest.Builder().build())
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Binds each asset view of the inflated layout to the ad's fields, hides the views whose field
     * is null, and finally registers the ad with the view.
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: NativeAd,
        adView: NativeAdView
    ) {
        // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // The lookups assume native_admob_ad defines every one of these ids; the later non-null
        // assertions throw if one is missing.
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) {
            // INVISIBLE keeps the empty view's space, so the ad layout does not shift when an
            // optional field is absent.
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            // The icon, unlike the text fields, is removed from layout with GONE, so the
            // neighbouring views can take its space.
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon!!
                    .drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // Register the populated view with the native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Returns to an existing MainActivity instead of just popping this screen: CLEAR_TOP finishes
     * any activities above it, and SINGLE_TOP hands the intent to that instance instead of
     * creating a new one.
     */
    override fun onBackPressed() {
        val mainActivity = Intent(applicationContext, MainActivity::class.java)
        mainActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(mainActivity)
        finish()
    }

    /**
     * Creates a placeholder adapter and list so the lateinit field is set before loading; the
     * adapter actually shown is created when the load finishes.
     */
    private fun initViews() {
        savedCardClassArrayList = ArrayList()
        savedCardAdapter = SavedCardAdapter(this, savedCardClassArrayList, this)
        // A grid with a span count of 1 lays the cards out as a single vertical column.
        findViewById<RecyclerView>(R.id.rvSavedCardsList).layoutManager = GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false)

        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only the back icon registers this listener, so the view is never null here; the back
        // icon takes the same route as onBackPressed.
        when(view!!.id){
            R.id.imgBack -> {
                val mainActivity = Intent(applicationContext, MainActivity::class.java)
                mainActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(mainActivity)
                finish()
            }
        }

    }

    /**
     * Handles every action the adapter reports. The type and position are saved first, so a
     * permission request can resume the action; the type strings must match exactly the ones
     * SavedCardAdapter sends, and an unknown string does nothing.
     */
    override fun onAdapterItemTypeClick(mType: String, mPos: Int) {
        this.mPos = mPos
        this.mType = mType
        if (CommonUtilities.checkRequiredPermission(this)) {
            when (mType) {
                "FrontCard" -> {
                    val scc = savedCardClassArrayList[mPos]
                    // The full-size image is previewed, not the thumbnail the list shows.
                    showPreviewDialog(this, scc.frontOriginalImagePath)
                }
                "BackCard" -> {
                    val scc = savedCardClassArrayList[mPos]
                    showPreviewDialog(this, scc.backOriginalImagePath)
                }
                "Save to Gallery" -> {
                    val scc = savedCardClassArrayList[mPos]
                    // Copies both sides of the card into the public Pictures folder and reports
                    // the result with a toast.
                    SavedCardToGallery(this, "Save to Gallery", scc).execute()
                }
                "Edit" -> {
                    isEditCard = true
                    startEditingActivity(mPos)
                }
                "Share" -> {
                    val scc = savedCardClassArrayList[mPos]
                    // Sharing also copies both files into the public Pictures folder first, so
                    // every share leaves a copy behind there.
                    SavedCardToGallery(this, "Share", scc).execute()
                }
                "Delete" -> {
                    isEditCard = false
                    deleteConfirmDialog(this, mPos)
                }
            }
        } else {
            // Edit and Delete are resumed after the grant from the flag; preview, save and share
            // run again from the kept type.
            if (mType == "Edit") {
                isEditCard = true
            } else if (mType == "Delete") {
                isEditCard = false
            }
            CommonUtilities.requestRequiredPermission(this)
        }
    }

    /**
     * Opens the editor for the card at mPos, naming the card only by its folder name; the editor
     * is expected to find the files from that name.
     */
    private fun startEditingActivity(mPos: Int) {
        val scc = savedCardClassArrayList[mPos]
        val editActivity = Intent(this, EditingActivity::class.java)
        editActivity.putExtra("IsFrom", "IsFromSavedCardList")
        editActivity.putExtra("SavedDirName", scc.savedDirName)
        // ReqCodeDataUpdated is checked in onActivityResult to reload the list after editing.
        startActivityForResult(editActivity, CommonConstants.ReqCodeDataUpdated)
    }

    /**
     * Asks for confirmation before deleting; because the dialog cannot be cancelled, only one of
     * the two buttons closes it.
     */
    private fun deleteConfirmDialog(context: Context, mPos: Int) {
        var dialog: AlertDialog? = null
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Confirm")
            builder.setMessage("Are you sure do you want to delete this template?")
            builder.setPositiveButton("Delete") { dialogInterface, i ->
                dialogInterface.dismiss()
                // Deletion runs with the position captured when the dialog was built, which is
                // still valid because the list cannot change while the modal dialog is open.
                deleteCardFiles(context, mPos)
            }
            builder.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
            builder.setCancelable(false)
            dialog = builder.create()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!dialog!!.isShowing) {
            dialog.show()
        }
    }

    /**
     * Deletes the card's folder under cacheDir/CardMakerPro and removes the card from the list
     * only if the folder is really gone. Each step has its own try block, so a failure in one step
     * does not skip the later UI update.
     */
    private fun deleteCardFiles(context: Context, mPos: Int) {
        val scc = savedCardClassArrayList[mPos]
        try {
            val directory = File(context.cacheDir.toString() + File.separator + "CardMakerPro" + File.separator + scc.savedDirName)
            if (directory.isDirectory) {
                /* Delete all files */
                val files = directory.list()
                try {
                    for (i in files!!.indices) {
                        // File.delete fails on a subfolder that is not empty, and that leaves the
                        // card folder in place.
                        File(directory, files[i]).delete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                /* Delete the directory */
                val directories = directory.list()
                try{
                    if (directories!!.isEmpty()) {
                        File(directory.absolutePath).delete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    /* Check whether the directory has been removed */
                    if(!directory.exists()){
                        savedCardClassArrayList.removeAt(mPos)
                        // The removal is animated on the adapter that is still attached, and later
                        // rows are refreshed so their bound positions match the shortened list.
                        savedCardAdapter.notifyItemRemoved(mPos)
                        savedCardAdapter.notifyItemRangeChanged(mPos, savedCardClassArrayList.size)
                        CommonUtilities.showToast(context, "Template deleted successfully..")
                    } else {
                        CommonUtilities.showToast(context, "Something went wrong. Please try again!")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    /* Checking arrayList size edge case */
                    if(savedCardClassArrayList.size > 0){
                        findViewById<RecyclerView>(R.id.rvSavedCardsList).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvNoCardFound).visibility = View.GONE
                        savedCardAdapter = SavedCardAdapter(context, savedCardClassArrayList, this)
                        findViewById<RecyclerView>(R.id.rvSavedCardsList).adapter = savedCardAdapter
                    }else{
                        findViewById<RecyclerView>(R.id.rvSavedCardsList).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvNoCardFound).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /* ======================= On Request Permission Result ======================= */

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code used by CommonUtilities.requestRequiredPermission is handled here.
        if (requestCode == CommonConstants.RequestCodePermission) {
            // The result arrays are checked only for being non-empty, yet index 1 is read as well,
            // so this branch assumes two permissions were requested together under this code.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Preview, save and share go back through onAdapterItemTypeClick with the saved
                // type and position, which checks permission again before acting.
                if (mType != "Edit" && mType != "Delete") {
                    onAdapterItemTypeClick(mType, mPos)
                } else if (isEditCard) {
                    startEditingActivity(mPos)
                } else {
                    deleteCardFiles(this, mPos)
                }
            } else {
                // When permission is refused, nothing is retried; the shared confirmation dialog
                // is shown instead.
                CommonUtilities.showPermissionConfirmDialog(this)
            }
        }
    }

    /* ======================= On Activity Result ======================= */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The editor's result code is not checked; the list is reloaded only when the returned
        // intent carries IsDataUpdated set to true.
        if (requestCode == CommonConstants.ReqCodeDataUpdated) {
            if (data != null) {
                try {
                    if (data.getBooleanExtra("IsDataUpdated", false)) {
                        LoadCardsFromStorage(this).execute()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /* ######################################## Load Saved Cards From Storage AsyncTask ######################################## */

    private inner class LoadCardsFromStorage(private val context: Context) : AsyncTask<Void?, Void?, Void?>() {

        private var mProgressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage("Please wait...")
            mProgressDialog!!.show()

            // Replacing the list here drops the old entries, so each load starts from empty and
            // never holds duplicates.
            savedCardClassArrayList = ArrayList()
        }

        /**
         * Each subfolder of cacheDir/CardMakerPro is one card, and its folder name becomes
         * savedDirName. A missing CardMakerPro folder makes listFiles return null, so the load
         * ends with an empty list.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                val file = File(context.cacheDir.toString() + File.separator + "CardMakerPro")
                val listFiles = file.listFiles()

                if (listFiles != null) {

                    /* Reverse the files array in place */
                    listFiles.reverse()


                    /* Iterating the saved card directories */
                    for (savedDir in listFiles) {
                        val savedDirName = savedDir.name
                        val frontCardThumbPath = savedDir.absolutePath + File.separator + "FrontCardThumb.png"
                        val frontCardThumbFile = File(frontCardThumbPath)
                        val frontCardOriginalPath = savedDir.absolutePath + File.separator + "FrontCardOriginal.png"
                        val frontCardOriginalFile = File(frontCardOriginalPath)
                        val backCardThumbPath = savedDir.absolutePath + File.separator + "BackCardThumb.png"
                        val backCardThumbFile = File(backCardThumbPath)
                        val backCardOriginalPath = savedDir.absolutePath + File.separator + "BackCardOriginal.png"
                        val backCardOriginalFile = File(backCardOriginalPath)
                        try {
                            // A folder becomes a card only when all four images exist as regular
                            // files; for example, a folder holding only the two thumbnails is
                            // skipped.
                            if (frontCardThumbFile.exists() && frontCardThumbFile.isFile && backCardThumbFile.exists() && backCardThumbFile.isFile
                                && frontCardOriginalFile.exists() && frontCardOriginalFile.isFile && backCardOriginalFile.exists() && backCardOriginalFile.isFile) {
                                val scc = SavedCardClass()
                                scc.frontThumbImagePath = frontCardThumbPath
                                scc.backThumbImagePath = backCardThumbPath
                                scc.frontOriginalImagePath = frontCardOriginalPath
                                scc.backOriginalImagePath = backCardOriginalPath
                                scc.savedDirName = savedDirName
                                savedCardClassArrayList.add(scc)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            try {
                // The progress dialog opened in onPreExecute is dismissed whether or not any cards
                // were found.
                mProgressDialog!!.dismiss()

                if (savedCardClassArrayList.size > 0) {
                    findViewById<RecyclerView>(R.id.rvSavedCardsList).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvNoCardFound).visibility = View.GONE
                    // A new adapter is built over the list that was just filled, because the
                    // earlier adapter still refers to the list replaced in onPreExecute.
                    savedCardAdapter = SavedCardAdapter(context, savedCardClassArrayList, this@SavedCardActivity)
                    findViewById<RecyclerView>(R.id.rvSavedCardsList).adapter = savedCardAdapter
                } else {
                    findViewById<RecyclerView>(R.id.rvSavedCardsList).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tvNoCardFound).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /* ######################################## Show Preview Dialog Method ######################################## */

    @SuppressLint("ClickableViewAccessibility")
    private fun showPreviewDialog(context: Context, imagePath: String) {
        try {
            // The fullscreen theme together with MATCH_PARENT in both directions makes the preview
            // cover the whole screen.
            val mDialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mDialog.setCancelable(true)
            val window = mDialog.window
            if (window != null) {
                val wlp = window.attributes
                wlp.gravity = Gravity.CENTER
                window.attributes = wlp
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.dialog_template_preview, null)
            mDialog.setContentView(view)

            /* Initialize Views */
            val touchImageView = view.findViewById<TouchImageView>(R.id.touchImageView)
            val ivCloseDialog = view.findViewById<AppCompatImageView>(R.id.ivCloseDialog)

            /* Load Image in Card */
            try {
                // Both Glide caches are skipped, so each preview decodes the file as it currently
                // is on disk, and the grey colour fills the view while it loads or if the path
                // fails.
                Glide.with(context)
                        .load(imagePath)
                        .apply(RequestOptions()
                                .placeholder(R.color.colorBorderVeryLightGrey)
                                .fallback(R.color.colorBorderVeryLightGrey)
                                .error(R.color.colorBorderVeryLightGrey)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)).into(touchImageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            /* Add Click Listeners */

            ivCloseDialog.setOnClickListener { mDialog.dismiss() }

            mDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /* ######################################## Saved Card To Storage AsyncTask ######################################## */

    @SuppressLint("StaticFieldLeak")
    private inner class SavedCardToGallery(private val context: Context, private val actionType: String, private val savedCardClass: SavedCardClass) : AsyncTask<Void?, Void?, Void?>() {

        private var mProgressDialog: ProgressDialog? = null

        /**
         * These paths are built when the task is constructed, so the timestamped names are fixed
         * before execute runs; the _FrontCard and _BackCard suffixes keep the two names apart even
         * when both timestamps are equal.
         */
        val dirPath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + "SavedCard")
        val frontCardImgPath = File(dirPath.absolutePath + File.separator + System.currentTimeMillis() + "_FrontCard.png")
        val backCardImgPath = File(dirPath.absolutePath + File.separator + System.currentTimeMillis() + "_BackCard.png")

        /**
         * The target folder is created at construction on the calling thread, before any
         * background work starts.
         */
        init {
            if (!dirPath.exists())
                dirPath.mkdirs()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setMessage("Please wait...")
            mProgressDialog!!.show()
        }

        /**
         * Copies front and back in 1024-byte chunks. If the front source cannot be opened, the
         * back streams are never opened, and the finally block closes only the streams that were
         * opened.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            var frontInput: FileInputStream? = null
            var frontOutput: FileOutputStream? = null
            var backInput: FileInputStream? = null
            var backOutput: FileOutputStream? = null

            val buf = ByteArray(1024)
            val buf1 = ByteArray(1024)

            try {
                // A file that can't be opened is caught below like a failed copy.
                frontInput = FileInputStream(savedCardClass.frontOriginalImagePath)
                frontOutput = FileOutputStream(frontCardImgPath)

                backInput = FileInputStream(savedCardClass.backOriginalImagePath)
                backOutput = FileOutputStream(backCardImgPath)

                var len = frontInput.read(buf)
                // read returns -1 at end of file, which ends the loop.
                while (len > 0) {
                    frontOutput.write(buf, 0, len)
                    len = frontInput.read(buf)
                }
                var len1 = backInput.read(buf1)
                while (len1 > 0) {
                    backOutput.write(buf1, 0, len1)
                    len1 = backInput.read(buf1)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // Partly written files are removed, so a failed copy is not reported as done.
                frontCardImgPath.delete()
                backCardImgPath.delete()
            } finally {
                frontInput?.close()
                frontOutput?.close()
                backInput?.close()
                backOutput?.close()
            }

            return null
        }

        /**
         * Runs on the main thread, dismisses the progress dialog and then either shows a toast or
         * starts the share.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                mProgressDialog!!.dismiss()

                // Success is judged by whether both output files exist; a failed copy removed them.
                if (frontCardImgPath.exists() && frontCardImgPath.isFile && backCardImgPath.exists() && backCardImgPath.isFile) {
                    if (actionType == "Save to Gallery") {
                        CommonUtilities.showToast(context, "Card downloaded successfully..")
                    } else if (actionType == "Share") {
                        try {
                            // The authority must match a FileProvider declared for the app, or
                            // getUriForFile throws and the exception is caught below without
                            // sharing.
                            val uriOne = FileProvider.getUriForFile(context, context.packageName + ".file_provider", frontCardImgPath)
                            val uriTwo = FileProvider.getUriForFile(context, context.packageName + ".file_provider", backCardImgPath)

                            if (uriOne != null && uriTwo != null) {
                                val shareIntent = Intent()
                                // SEND_MULTIPLE carries both images as a list of content URIs, and
                                // the read grant lets the chosen app open them.
                                shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                                shareIntent.type = "image/*"
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                shareIntent.putExtra(Intent.EXTRA_TITLE, context.resources.getString(R.string.app_name))
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name))
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.packageName)
                                val uriArray = ArrayList<Uri>()
                                uriArray.add(uriOne)
                                uriArray.add(uriTwo)
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArray)
                                context.startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    CommonUtilities.showToast(context, "Something went wrong. Please try again!")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
