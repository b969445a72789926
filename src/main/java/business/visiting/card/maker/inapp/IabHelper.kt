/*
 * Drives the Play Store's in-app billing service: startSetup binds to it, then queries of owned
 * purchases and the purchase flow run through the bound service. mAsyncInProgress allows one query
 * or purchase at a time: flagStartAsync throws while one is running, and each path clears the flag
 * on finishing. A purchase flow starts a buy intent, and its result comes back through
 * handleActivityResult. Both owned and new purchases pass through verifyPurchase before counting
 * as OK.
 */
package business.visiting.card.maker.inapp

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.AsyncTask
import android.os.IBinder
import android.util.Base64
import android.util.Log
import com.android.vending.billing.IInAppBillingService
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Talks to the Play Store's in-app billing service (API 3, in-app items): setup, the owned
 * purchases query and the purchase flow, one operation at a time. A purchase counts only when its
 * signature verifies against the app's base64 public key (RSA, SHA1withRSA over the purchase JSON).
 */
class IabHelper(context: Context, private val base64PublicKey: String) {
    /**
     * Holds the application context rather than the caller's, so binding is not tied to one
     * activity.
     */
    private val mContext: Context = context.applicationContext
    private var mDebugLog = false
    /**
     * Null until the service connects, and again after it disconnects; the query and purchase
     * calls use it with !!.
     */
    private var mService: IInAppBillingService? = null
    /**
     * Public, so callers can clear it through flagEndAsync or read it before starting.
     */
    var mAsyncInProgress = false
    /**
     * Matched in handleActivityResult to recognise the buy intent's result.
     */
    private var mRequestCode = 0
    private var mPurchaseListener: OnIabPurchaseFinishedListener? = null
    private var mCallBack: IabHelperCallBack? = null

    fun interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: IabResult)
    }

    interface QueryInventoryFinishedListener {
        fun onQueryInventoryFinished(result: IabResult, inventory: Inventory)
    }

    interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult, purchase: Purchase)
    }

    class IabAsyncInProgressException(message: String) : Exception(message)

    fun enableDebugLogging(enable: Boolean) {
        mDebugLog = enable
    }

    private fun logDebug(msg: String) {
        if (mDebugLog) Log.d(TAG, msg)
    }

    fun startSetup(listener: OnIabSetupFinishedListener) {
        // Aimed at one package, so only that store's billing service can bind.
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.setPackage("com.android.vending")
        val unavailable = IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.")
        // Answers at once when no service matches, without trying to bind.
        if (mContext.packageManager.queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(unavailable)
            return
        }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                logDebug("Billing service connected.")
                mService = IInAppBillingService.Stub.asInterface(binder)
                // Asks about API version 3 for in-app items; a missing service counts as
                // unavailable.
                val response = mService?.isBillingSupported(3, mContext.packageName, ITEM_TYPE_INAPP) ?: BILLING_UNAVAILABLE
                listener.onIabSetupFinished(if (response == OK) IabResult(OK, "Setup successful.")
                    else IabResult(response, "Error checking for billing v3 support."))
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                mService = null
            }
        }
        // When binding fails at once, the listener hears unavailable; otherwise it hears from
        // onServiceConnected.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(unavailable)
        }
    }

    fun queryInventoryAsync(listener: QueryInventoryFinishedListener) {
        // Throws when another operation is running, before the task starts.
        flagStartAsync("refresh inventory")
        QueryInventoryTask(listener).execute()
    }

    private inner class QueryInventoryTask(private val listener: QueryInventoryFinishedListener) :
        AsyncTask<Void, Void, IabResult>() {
        private val inventory = Inventory()

        override fun doInBackground(vararg voids: Void): IabResult = try {
            // Calling before setup connects throws here; the catch turns it into a
            // remote-exception result.
            val owned = mService!!.getPurchases(3, mContext.packageName, ITEM_TYPE_INAPP)
            val response = owned.getInt(RESPONSE_CODE)
            if (response == OK) {
                val dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")!!
                val signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")!!
                for (i in dataList.indices) {
                    // Data and signature lists are matched by index. An unverified purchase is
                    // left out of the inventory rather than failing the query.
                    if (verifyPurchase(dataList[i], signatureList[i])) inventory.addPurchase(Purchase(dataList[i]))
                    else logDebug("Owned purchase not verified, left out: ${dataList[i]}")
                }
            }
            IabResult(response, if (response == OK) "Inventory refresh successful." else "Error refreshing inventory.")
        } catch (e: Exception) {
            e.printStackTrace()
            IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: $e")
        }

        override fun onPostExecute(result: IabResult) {
            // The flag clears before the listener runs, so the listener can start another
            // operation.
            flagEndAsync()
            listener.onQueryInventoryFinished(result, inventory)
        }
    }

    fun launchPurchaseFlow(act: Activity, sku: String, requestCode: Int, listener: OnIabPurchaseFinishedListener,
                           extraData: String, callBack: IabHelperCallBack) {
        // On success the flag stays set until handleActivityResult; every failure path below
        // clears it.
        flagStartAsync("launchPurchaseFlow")
        val result = try {
            val buyIntentBundle = mService!!.getBuyIntent(3, mContext.packageName, sku, ITEM_TYPE_INAPP, extraData)
            val response = buyIntentBundle.getInt(RESPONSE_CODE)
            if (response == OK) {
                logDebug("Launching buy intent for $sku. Request code: $requestCode")
                mRequestCode = requestCode
                mPurchaseListener = listener
                mCallBack = callBack
                val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")!!
                // The buy screen's result returns to the activity's onActivityResult under
                // requestCode.
                act.startIntentSenderForResult(pendingIntent.intentSender, requestCode, Intent(), 0, 0, 0)
                return
            }
            IabResult(response, "Unable to buy item") // e.g. 7: item already owned
        } catch (e: Exception) {
            e.printStackTrace()
            IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to launch purchase flow: $e")
        }
        flagEndAsync()
        // Failures go to callBack, not to the purchase listener.
        callBack.purchaseFailResponse(result)
    }

    /** Handles the buy intent's result; false when the request code is not the purchase flow's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // A different code leaves the flag set and hands the result back to the caller.
        if (requestCode != mRequestCode) return false
        flagEndAsync()
        val response = data?.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE) ?: IABHELPER_BAD_RESPONSE
        val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
        val signature = data?.getStringExtra("INAPP_DATA_SIGNATURE")
        logDebug("Purchase result code $resultCode, response $response, data $purchaseData")
        val purchase = try {
            // Any cancel, error response or missing field gives no purchase; purchase JSON that
            // doesn't parse is caught the same way.
            if (resultCode != Activity.RESULT_OK || response != OK || purchaseData == null || signature == null) null
            else Purchase(purchaseData)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (purchase == null) {
            // Keeps the service's code when it isn't OK. An OK response that still yields no
            // purchase, such as RESULT_CANCELED with response 0, reports -1002.
            val code = if (response != OK) response else IABHELPER_BAD_RESPONSE
            mCallBack?.purchaseFailResponse(IabResult(code, "Purchase did not complete (result code $resultCode)."))
        } else if (!verifyPurchase(purchaseData!!, signature!!)) {
            // A bad signature still hands the purchase to the listener, marked -1003.
            mPurchaseListener?.onIabPurchaseFinished(
                IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku ${purchase.sku}."), purchase)
        } else {
            mPurchaseListener?.onIabPurchaseFinished(IabResult(OK, "Success"), purchase)
        }
        return true
    }

    fun flagEndAsync() {
        logDebug("Ending async operation.")
        mAsyncInProgress = false
    }

    private fun flagStartAsync(operation: String) {
        // Throws rather than waits, so the caller must handle IabAsyncInProgressException.
        if (mAsyncInProgress) {
            throw IabAsyncInProgressException("Can't start $operation: another async operation is in progress.")
        }
        logDebug("Starting async operation: $operation")
        mAsyncInProgress = true
    }

    /** True when [signature] is a valid SHA1withRSA signature of [signedData] by the app's key. */
    private fun verifyPurchase(signedData: String, signature: String): Boolean = try {
        // Any bad key, bad signature encoding or mismatch ends in false.
        val keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT)
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
        val sig = Signature.getInstance("SHA1withRSA")
        sig.initVerify(publicKey)
        sig.update(signedData.toByteArray())
        sig.verify(Base64.decode(signature, Base64.DEFAULT))
    } catch (e: Exception) {
        Log.e(TAG, "Purchase signature not verified: $e")
        false
    }

    companion object {
        private const val TAG = "IabHelper"
        private const val ITEM_TYPE_INAPP = "inapp"
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val OK = 0
        private const val BILLING_UNAVAILABLE = 3
        /**
         * Negative codes are the helper's own and never clash with the service's non-negative
         * responses.
         */
        private const val IABHELPER_REMOTE_EXCEPTION = -1001
        private const val IABHELPER_BAD_RESPONSE = -1002
        private const val IABHELPER_VERIFICATION_FAILED = -1003
        private const val IABHELPER_SEND_INTENT_FAILED = -1004
    }
}
