package business.visiting.card.maker

import android.app.Activity

private var sInstance: MyApp? = null
fun get(): MyApp? {
    return sInstance
}

/**
 * Counts process ON_RESUME events. 0 means the app has not yet come to the foreground.
 */
var appCount = 0
private const val TAG = "Messenger"




/**
 * Written only by MyApp's lifecycle callbacks. It holds a live Activity reference.
 */
var currentActivity: Activity? = null
var appOpenAdManager: MyApp.AppOpenAdManager? = null
// TODO: Replace with your OneSignal App ID.
const val ONESIGNAL_APP_ID = "Your-OneSignal-App-ID"
