/*
 * Keeps track of the foreground activity and shows app-open ads when the whole process comes back
 * to the foreground. onCreate registers the activity callbacks, starts Mobile Ads, observes the
 * process lifecycle and creates the shared AppOpenAdManager. Process ON_START preloads an ad, and
 * process ON_RESUME shows a cached one. No ad is shown on the first resume or over an activity
 * whose string form mentions CallerIdActivity. The manager holds one ad, its load time and an
 * isShowingAd flag. While that flag is set, currentActivity is frozen, and after a dismissed or
 * failed ad a new one is loaded.
 */
package business.visiting.card.maker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import business.visiting.card.maker.activities.SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

private var sInstance: MyApp? = null
fun get(): MyApp? {
    return sInstance
}

/**
 * Counts process ON_RESUME events; while it is 0 (the launch itself) no ad is shown, and every
 * later return to the foreground may show one.
 */
var appCount = 0
private const val TAG = "Messenger"




/**
 * Last started or resumed activity, kept unchanged while an ad is showing so ad work targets the
 * activity under the ad; the ad is loaded and shown with this activity.
 */
var currentActivity: Activity? = null
/**
 * Single manager shared by the process observer methods, showAdIfAvailable and the activity
 * callbacks, which all check it for null.
 */
var appOpenAdManager: MyApp.AppOpenAdManager? = null
// TODO: Replace with your OneSignal App ID.
const val ONESIGNAL_APP_ID = "Your-OneSignal-App-ID"

open class MyApp : Application(), Application.ActivityLifecycleCallbacks ,
    LifecycleObserver {
    override fun onCreate() {
        super.onCreate()
        try {
            // From here every activity's start, resume and destroy passes through this class and
            // updates currentActivity.
            registerActivityLifecycleCallbacks(this)
            MobileAds.initialize(this) { }


            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            // Created last; if an earlier step throws, the catch leaves it null and the null
            // checks below skip all ad work.
            appOpenAdManager= AppOpenAdManager()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Process-wide ON_START fires when the first activity starts after all were stopped; it
     * preloads so an ad may be ready by ON_RESUME, and loadAd returns at once if a fresh ad is
     * already cached.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected fun onStart() {
        if (appOpenAdManager != null && currentActivity != null) {
            appOpenAdManager!!.loadAd(currentActivity!!)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onMoveToForeground() {
        try {
            // Activity.toString() starts with the class name, so this skips any activity whose
            // name contains CallerIdActivity. Example: on launch appCount is 0, so no ad is shown
            // and it becomes 1; the next return shows one.
            if (appCount > 0 && !"$currentActivity".contains("CallerIdActivity")) {
                currentActivity?.let {
                    // Passing "" instead of "show" lets the manager hold the ad back when the
                    // current activity is SplashActivity.
                    appOpenAdManager!!.showAdIfAvailable(
                        it,
                        ""
                    )
                }
            }
            // Incremented after the check so that only the very first resume is skipped.
            appCount++
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onMoveToBackground() {
        try {
            val currentTime = System.currentTimeMillis()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tells the caller the ad flow has ended, whether no ad was cached, the ad was dismissed, or
     * it failed to show.
     */
    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }





    /**
     * Calls the listener at once when no fresh ad is cached, without starting a load, and
     * otherwise forces display with "show". If appOpenAdManager is null, nothing runs and the
     * listener is never called.
     */
    fun showAdIfAvailable(activity: Activity,
                          onShowAdCompleteListener: OnShowAdCompleteListener = object :
                              OnShowAdCompleteListener {
                              override fun onShowAdComplete() {

                              }
                          }) {
        if (appOpenAdManager != null) {
            // If the app open ad is not available yet, just report completion.
            if (!appOpenAdManager!!.isAdAvailable()){
                onShowAdCompleteListener.onShowAdComplete()
            }else {
                Log.d("Messenger", "showAdIfAvailable: ");

                appOpenAdManager!!.showAdIfAvailable(
                    activity,
                    "show",
                    onShowAdCompleteListener
                )

            }

        }
    }














    /*--Show opening ad*/
    class AppOpenAdManager {

        /**
         * At most one cached ad; set by onAdLoaded and cleared after it is dismissed or fails to
         * show.
         */
        private var appOpenAd: AppOpenAd? = null
        /**
         * True from just before show() until dismiss or failure; while true, MyApp's activity
         * callbacks do not change currentActivity.
         */
        var isShowingAd = false

        /**
         * Epoch milliseconds of the last successful load; 0 before any load, which never matters
         * because availability also needs appOpenAd to be non-null.
         */
        private var loadTime: Long = 0


        /** Request an ad. */
        fun loadAd(context: Context) {
            // Do not load ad if there is an unused ad.
            if (isAdAvailable()) {
                return
            }
            val request = AdRequest.Builder().build()

            // The result arrives asynchronously, so isAdAvailable stays false until onAdLoaded
            // stores the ad.
            AppOpenAd.load(context,
                AD_UNIT_ID,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        this@AppOpenAdManager.appOpenAd = ad

                        loadTime = Date().time
                        Log.d("Messenger", "onAdLoaded: ")

                    }

                    // appOpenAd is left as it was, so the next ON_START or show attempt triggers a
                    // new request.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        Log.d("Messenger", "onAdFailedToLoad: "+loadAdError.message)


                    }
                })
        }

        /** Check if ad was loaded less than n hours ago. */
        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            val dateDifference: Long = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            // Example: numHours 4 gives a limit of 14,400,000 ms; an ad loaded 3 h 59 min ago
            // passes, and one loaded exactly 4 h ago does not.
            return dateDifference < numMilliSecondsPerHour * numHours
        }


        /** Check if ad exists and can be shown. */
        fun isAdAvailable(): Boolean {
            // An ad older than four hours counts as unavailable, so loadAd requests a replacement.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
        }

        /** Shows the ad if one isn't already showing. */
        fun showAdIfAvailable(activity: Activity, show: String, onShowAdCompleteListener: OnShowAdCompleteListener = object : OnShowAdCompleteListener {
            override fun onShowAdComplete() {
            }
        }) {
            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.
            if (isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.")
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.")
                // The listener runs before the new request starts, so the caller never waits on
                // the network.
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
                return
            }

            Log.d(LOG_TAG, "Will show ad.")
            // Installed before show() so that dismiss and failure events reach these handlers.
            appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    appOpenAd = null
                    // The flag is cleared before the listener runs, so activity callbacks update
                    // currentActivity again.
                    isShowingAd = false
                    Log.d(LOG_TAG, "onAdDismissedFullScreenContent.")

                    onShowAdCompleteListener.onShowAdComplete()
                    // The activity that showed the ad is used as the context for the next request.
                    loadAd(activity)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    appOpenAd = null
                    isShowingAd = false
                    Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: "+adError.message)

                    onShowAdCompleteListener.onShowAdComplete()
                    loadAd(activity)
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(LOG_TAG, "onAdShowedFullScreenContent.")
                }
            }
            // Set before show() so that activity starts and resumes caused by the ad do not
            // replace currentActivity.
            isShowingAd = true


            // Only the literal "show" forces display. Any other value skips SplashActivity and
            // keeps the ad for later.
            if(show == "show"){
                appOpenAd!!.show(activity)
            }

            else if(activity !is SplashActivity){
                appOpenAd!!.show(activity)
            }

            else {
                // The ad stays cached and the flag is reset, so a later call can still show it.
                isShowingAd = false
            }
        }

        companion object {
            private const val LOG_TAG = "AppOpenAdManager"
            private const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        }
    }




    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        // The reference is cleared on any activity's destroy, not only when it was
        // currentActivity, unless an ad is showing.
        if (appOpenAdManager != null && !appOpenAdManager!!.isShowingAd) {
            currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        if (appOpenAdManager != null && !appOpenAdManager!!.isShowingAd) {
            // Both the resume and start callbacks set it, so it follows the most recently shown
            // activity.
            currentActivity = activity
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        if (appOpenAdManager != null && !appOpenAdManager!!.isShowingAd) {
            currentActivity = activity
        }
    }

    override fun onActivityStopped(activity: Activity) {

    }


}
