// Stand-in for Google Mobile Ads' initialization listener and status (see ads/MobileAds.kt).
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}

/**
 * Holds no adapter statuses here.
 */
class InitializationStatus
