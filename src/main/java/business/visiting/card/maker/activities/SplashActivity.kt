package business.visiting.card.maker.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import business.visiting.card.maker.MyApp
import business.visiting.card.maker.R
import business.visiting.card.maker.database.DataBaseHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class SplashActivity : AppCompatActivity(), MyApp.OnShowAdCompleteListener{
    var mInterstitialAd: InterstitialAd? = null
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val adRequest = AdRequest.Builder().build()
        // The interstitial loads in the background; it is only shown if loading finishes within
        // the six seconds before the second timer fires.
        InterstitialAd.load(this,getString(R.string.admob_inter_start), adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.i("TAG", loadAdError.message)
                mInterstitialAd = null
            }
        })


        // Two chained 3000 ms delays: the app-level ad is offered at 3 s, and the interstitial or
        // the next screen follows at 6 s.
        handler.postDelayed({
            (application as MyApp).showAdIfAvailable(this, this)
            handler.postDelayed({
                if (mInterstitialAd != null) {
                    mInterstitialAd!!.show(this)
                    // The callback is set after show(), so the next screen opens only when the ad
                    // is dismissed or fails to show; if the ad is never dismissed, navigation does
                    // not happen.
                    mInterstitialAd!!.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                /** Called when fullscreen content is dismissed.  */
                                override fun onAdDismissedFullScreenContent() {
                                    startNextActivity()
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    startNextActivity()
                                }
                            }
                } else {
                    startNextActivity()
                }
            }, 3000)
        }, 3000)

        initViews()
    }

    private fun initViews() {
        // getReadWriteDB opens the database once during the splash, before the main screen uses
        // it.
        DataBaseHelper(this).getReadWriteDB()
    }

    /**
     * Finishing the splash keeps it out of the back stack, so Back from MainActivity does not
     * return here.
     */
    internal fun startNextActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /** A splash left before its timers end opens nothing more. */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onShowAdComplete() {

    }
}
