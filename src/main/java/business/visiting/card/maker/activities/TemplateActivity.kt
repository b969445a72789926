/*
 * Shows a list of card templates and sells access to them through in-app billing. onCreate starts
 * the billing helper, sets up the list and loads templates on a background task. Tapping a
 * template either opens the editor or, when it is not premium, stores a per-template SKU in
 * SKU_PREMIUM and launches a purchase. The purchase listener, the failure callback and the
 * inventory listener all read that shared field, so it must be set before a purchase starts. A
 * successful or already-owned purchase stores a purchased flag for that SKU and reloads the whole
 * list.
 */
package business.visiting.card.maker.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import business.visiting.card.maker.R
import business.visiting.card.maker.adapters.TemplateListAdapter
import business.visiting.card.maker.common.CommonUtilities
import business.visiting.card.maker.inapp.IabBroadcastReceiver
import business.visiting.card.maker.inapp.IabHelper
import business.visiting.card.maker.inapp.IabHelperCallBack
import business.visiting.card.maker.inapp.IabResult
import business.visiting.card.maker.inapp.Inventory
import business.visiting.card.maker.inapp.Purchase
import business.visiting.card.maker.interfaces.AdapterItemCallback
import business.visiting.card.maker.pojo.TemplateClass

class TemplateActivity : AppCompatActivity(), View.OnClickListener, AdapterItemCallback,IabBroadcastReceiver.IabBroadcastListener,IabHelperCallBack {
    /**
     * The helper calls this through iabHelperCallBack, which is passed to launchPurchaseFlow. Only
     * response 7, which the code treats as already purchased, is handled: it stores the flag for
     * the current SKU_PREMIUM and reloads the list. Every other failure response is ignored here.
     */
    override fun purchaseFailResponse(result: IabResult) {
        if (result.response==7){
            updateAndLoadTemplates()
            CommonUtilities.showToast(this,"Already Purchased!")
        }
    }

    /**
     * Built in the background task and attached to the RecyclerView in onPostExecute; it stays
     * null until the first load finishes.
     */
    private var templateListAdapter: TemplateListAdapter? = null
    /**
     * Each load replaces this list rather than changing it. onAdapterItemClick indexes into it by
     * adapter position, so it must be the same list the adapter was built from.
     */
    private var templateClassArrayList: ArrayList<TemplateClass> = ArrayList()
    private var pDialog: ProgressDialog? = null
    /**
     * Declared lateinit, so any use before loadInAppPurchase assigns it throws; loadInAppPurchase
     * runs first in onCreate.
     */
    lateinit var mHelper: IabHelper
    private lateinit var iabHelperCallBack: IabHelperCallBack

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template)
        // Kept so the purchase flow can report failures back to this activity's
        // purchaseFailResponse.
        iabHelperCallBack = this@TemplateActivity
        loadInAppPurchase()
        initViews()
        // Runs after initViews, so the layout manager exists before the task attaches the adapter.
        LoadTemplateList(this).execute()
    }
    private fun loadInAppPurchase() {
        try {
            Log.e(TAG, "Creating IAB helper.")
            // base64EncodedPublicKey is declared further down, but as a property it is set when
            // the instance is built, so it already holds its value when onCreate runs.
            mHelper = IabHelper(this@TemplateActivity, base64EncodedPublicKey)
            mHelper.enableDebugLogging(true)
            Log.e(TAG, "Starting setup.")
        }
        catch (e:Exception){
            e.printStackTrace()
        }

        // The listener runs once setup completes. Only a successful setup registers the
        // purchase-update receiver and starts the first inventory query.
        mHelper.startSetup(IabHelper.OnIabSetupFinishedListener { result ->
            try {
                Log.e(TAG, "Setup finished.")

                if (!result.isSuccess) {
                    complain("Problem setting up in-app billing: $result")
                    return@OnIabSetupFinishedListener
                }

                if (mHelper == null) return@OnIabSetupFinishedListener
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            try {
                // Listen for purchase updates once the helper is set up
                mBroadcastReceiver = IabBroadcastReceiver(this@TemplateActivity)
                // Broadcasts for this action reach receivedBroadcast, which queries the inventory
                // again.
                val broadcastFilter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                registerReceiver(mBroadcastReceiver, broadcastFilter)

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.e(TAG, "Setup successful. Querying inventory.")
                try {
                    // Only one async helper operation may run at a time. If another is active, the
                    // helper throws and the error is shown as an alert.
                    mHelper.queryInventoryAsync(mGotInventoryListener)
                } catch (e: IabHelper.IabAsyncInProgressException) {
                    complain("Error querying inventory. Another async operation in progress.")
                }

            }
            catch (e:Exception){
                e.printStackTrace()
            }
        })
    }

    internal val TAG = "<><>"
    /**
     * Set only by onUpgradeAppButtonClicked, and holds the SKU of the template most recently
     * chosen for purchase.
     */
    internal var SKU_PREMIUM=""
    val base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
    // Listener that's called when we finish querying the items and subscriptions we own
    internal var mGotInventoryListener: IabHelper.QueryInventoryFinishedListener = object : IabHelper.QueryInventoryFinishedListener {
        // Looks up the purchase for the current SKU_PREMIUM in the returned inventory. The result
        // only decides the logged premium state and changes neither the UI nor the preferences.
        override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory) {
            try {
                Log.e(TAG,"Query inventory finished.")

              if (mHelper == null) return

              // Is it a failure?
              if (result.isFailure) {
              complain("Failed to query inventory: $result")
              return
          }

          Log.e(TAG,"Query inventory was successful.")
          /*
          * Check for items we own. Notice that for each purchase, we check
          * the developer payload to see if it's correct! See
          * verifyDeveloperPayload().
          */

          // Do we have the premium upgrade?
          var premiumPurchase:Purchase?
          premiumPurchase=inventory.getPurchase(SKU_PREMIUM)
          var isPremium = premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)
          Log.e(TAG,"User is " + if (isPremium) "PREMIUM" else "NOT PREMIUM")

                Log.e(TAG,"Initial inventory query finished; enabling main UI.")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // Callback for when a purchase is finished
    var mPurchaseFinishedListener: IabHelper.OnIabPurchaseFinishedListener = object : IabHelper.OnIabPurchaseFinishedListener {
        // Response 7 counts as already owned and reloads before the general failure check, so it
        // is never reported as an error. After that, failures and failed payload checks stop with
        // an alert. Only a success whose sku equals SKU_PREMIUM stores the flag and reloads.
        override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase) {
            try {
                Log.e(TAG,
                    "Purchase finished: " + result + ", purchase: " + purchase
                )

              // if we were disposed of in the meantime, quit.
              if (mHelper == null) return
              if (result.response == 7){
                  //Already Purchased
                  updateAndLoadTemplates()
                  return
              }

              if (result.isFailure) {
              complain("Error purchasing: $result")

              return
          }
          if (!verifyDeveloperPayload(purchase)) {
              complain("Error purchasing. Authenticity verification failed.")

              return
          }

          Log.e(TAG,"Purchase successful.")

          // Compared with the SKU built at tap time; a tap on template "3" gives
          // "premium_template_no_3" on both sides.
          if (purchase.sku == SKU_PREMIUM) {
              Log.e(TAG,"Purchase is premium upgrade. Congratulating user.")
              alert("Thank you for upgrading to premium!")

                  updateAndLoadTemplates()
          }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun initViews() {
        try {
            // The intent is built here but never bound or started.
            val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            serviceIntent.setPackage("com.android.vending")
        }catch (e:Exception) {
            e.printStackTrace()
        }

        templateClassArrayList = ArrayList()
        findViewById<RecyclerView>(R.id.rvTemplateList).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener(this)

    }

    private fun updateAndLoadTemplates() {
        // Writes the purchased flag keyed by the SKU being bought, before the list is reloaded.
        CommonUtilities.setIsPurchasedCardFromInPref(this@TemplateActivity, SKU_PREMIUM,true)
        Log.e("<><> PreCardNo", SKU_PREMIUM)

        templateClassArrayList = ArrayList()

        // Creates a new task each time, because an AsyncTask instance can execute only once.
        LoadTemplateList(this).execute()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.imgBack -> finish()
        }
    }

    /**
     * mPos is the adapter position. It picks the template here and is passed to EditingActivity as
     * "ItemPos", with "IsFrom" set to "IsFromTemplateList".
     */
    override fun onAdapterItemClick(mPos: Int) {
        val tc = templateClassArrayList[mPos]
        if (tc.isPremium) {
            val intent = Intent(this, EditingActivity::class.java)
            intent.putExtra("IsFrom","IsFromTemplateList")
            intent.putExtra("ItemPos",mPos)
            startActivity(intent)
        }
        else{
            // A template that is not premium starts a purchase for the SKU derived from its
            // template number.
            onUpgradeAppButtonClicked(tc.templateNo)
        }

    }

    /**
     * Declared inner so it can write the activity's list and adapter fields and call its progress
     * helpers. onPreExecute shows the dialog, doInBackground loads the list and builds the
     * adapter, and onPostExecute hides the dialog and attaches the adapter on the main thread.
     */
    inner class LoadTemplateList
        (private val c: Context) : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        // Both fields are assigned on the background thread and read on the main thread only in
        // onPostExecute.
        override fun doInBackground(vararg voids: Void): Void? {
            templateClassArrayList = CommonUtilities.getTemplateList(c)

            templateListAdapter = TemplateListAdapter(c, templateClassArrayList, this@TemplateActivity)
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            hideProgress()
            findViewById<RecyclerView>(R.id.rvTemplateList).adapter = templateListAdapter
        }
    }


    /**
     * Each call puts a new dialog in pDialog. The user cannot cancel it, so it stays up until
     * hideProgress runs.
     */
    private fun showProgress() {
        try {
            pDialog = ProgressDialog(this)
            pDialog?.setMessage("Please wait...")
            pDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            pDialog?.setCancelable(false)
            pDialog?.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the dialog only when it exists and is showing; any exception during dismissal is
     * swallowed.
     */
    private fun hideProgress() {
        try {

            if (pDialog != null) {
                if (pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
        }

    }

    internal fun verifyDeveloperPayload(p: Purchase): Boolean {
        // The payload is read but not checked; every purchase is accepted.
        val payload = p.developerPayload

        return true
    }

    /**
     * mBroadcastReceiver calls this on purchase updates, and the inventory result arrives in
     * mGotInventoryListener.
     */
    override fun receivedBroadcast() {

        Log.e(TAG,"Received broadcast notification. Querying inventory.")

        try {
            mHelper.queryInventoryAsync(mGotInventoryListener)
        } catch (e: IabHelper.IabAsyncInProgressException) {
            complain("Error querying inventory. Another async operation in progress.")
        }
    }
    private fun onUpgradeAppButtonClicked(templateNo: String) {
        // For example, template number "7" gives "premium_template_no_7". The purchase listener,
        // the failure callback and the preference write all use this value afterwards.
        SKU_PREMIUM="premium_template_no_"+templateNo
        Log.e(TAG, "Upgrade button clicked; launching purchase flow for upgrade.")

        // An empty developer payload is sent with the purchase
        val payload = ""

        try {
            // An operation still marked as in progress is ended first, clearing a flag left by an
            // earlier flow before the new launch.
            if (mHelper.mAsyncInProgress){
                mHelper.flagEndAsync()
            }
            // Request code 10001 is the value onActivityResult checks before handing the result to
            // the helper.
            mHelper.launchPurchaseFlow(this, SKU_PREMIUM, 10001, mPurchaseFinishedListener, payload,iabHelperCallBack)
        } catch (e: IabHelper.IabAsyncInProgressException) {
            complain("Error launching purchase flow. Another async operation in progress.")
            e.printStackTrace()

            }

        }

        /**
         * Assigned and registered in the setup listener once setup succeeds.
         */
        internal  var mBroadcastReceiver: IabBroadcastReceiver? = null
        /**
         * Logs the message and shows it in an alert dialog, with an "Error" prefix on both.
         */
        internal fun complain(message: String) {
        Log.e(TAG, "****Error: $message")
        alert("Error: $message")
    }
    internal fun alert(message: String) {
        try {
            val bld = AlertDialog.Builder(this@TemplateActivity)
            bld.setMessage(message)
            // With a null listener, the button only closes the dialog.
            bld.setNeutralButton("OK", null)
            Log.e(TAG, "Showing alert dialog: $message")
            bld.create().show()
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }
    /**
     * Only request 10001 with result code -1 (Activity.RESULT_OK) goes to handleActivityResult.
     * Other results for that request reach only the first super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001) {
            // Pass on the activity result to the helper for handling
            if (resultCode == -1) {
                // payment is success
                try {
                    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                        // not handled by the helper
                        super.onActivityResult(requestCode, resultCode, data)
                    } else {
                        Log.d(TAG, "onActivityResult handled by IABUtil.")
                    }
                }
                catch (e:Exception){e.printStackTrace()}
            }
        }

        }
    }
