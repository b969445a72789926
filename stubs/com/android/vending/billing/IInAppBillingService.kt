// Stand-in for the Play Store's in-app billing service interface (IInAppBillingService, API 3).
// There is no AIDL compiler here: the Stub works in-process only, attaching itself as the local
// interface of its Binder so asInterface finds it again through queryLocalInterface.
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface IInAppBillingService : IInterface {
    fun isBillingSupported(apiVersion: Int, packageName: String, type: String): Int

    /** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned items. */
    fun getPurchases(apiVersion: Int, packageName: String, type: String): Bundle

    /** RESPONSE_CODE and, when it is 0, BUY_INTENT (a PendingIntent). */
    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String): Bundle

    abstract class Stub : Binder(), IInAppBillingService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"

            /**
             * A binder from another process gives null, where AIDL would wrap it in a proxy.
             */
            fun asInterface(binder: IBinder?): IInAppBillingService? =
                binder?.queryLocalInterface(DESCRIPTOR) as IInAppBillingService?
        }
    }
}
