// Stand-in for the Play Store's billing service (bound with the intent
// "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending").
// It answers unpaid: billing supported, nothing owned, and a buy request ends unpaid (its buy
// intent opens BuyActivity, which answers RESULT_CANCELED). Only a test's own markOwned(sku) makes
// an item owned; the stand-in has no key, so an owned item's signature never verifies.
// Not in the manifest: the tests and the start register it for the billing intent.
package com.android.vending.billing

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import org.json.JSONObject

class InAppBillingService : Service() {
    private val owned = ArrayList<String>()

    /**
     * Marking an sku twice lists it twice in getPurchases.
     */
    fun markOwned(sku: String) {
        owned.add(sku)
    }

    override fun onBind(intent: Intent?): IBinder = object : IInAppBillingService.Stub() {
        override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) = 0

        override fun getPurchases(apiVersion: Int, packageName: String, type: String) = Bundle().apply {
            putInt("RESPONSE_CODE", 0)
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.map {
                JSONObject().put("packageName", packageName).put("productId", it).put("purchaseState", 0).toString()
            }))
            putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(owned.map { "" }))
        }

        override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String) = Bundle().apply {
            if (sku in owned) {
                putInt("RESPONSE_CODE", 7) // item already owned
            } else {
                putInt("RESPONSE_CODE", 0)
                val buy = Intent(this@InAppBillingService, BuyActivity::class.java)
                putParcelable("BUY_INTENT", PendingIntent.getActivity(this@InAppBillingService, 0, buy, PendingIntent.FLAG_IMMUTABLE))
            }
        }
    }

    /** The buy screen: no payment is taken, so every buy ends as cancelled (RESPONSE_CODE 1). */
    class BuyActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setResult(RESULT_CANCELED, Intent().putExtra("RESPONSE_CODE", 1))
            finish()
        }
    }
}
