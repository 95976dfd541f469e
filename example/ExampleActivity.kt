/*
 * Runs one interstitial from start to finish. onCreate initializes the SDK and asks for the
 * placement's offers. The ad is shown only inside the loaded callback, so showAd never runs before
 * a load has succeeded. Each callback writes one line through log, and the Robolectric run reads
 * those lines back to see how far the ad got.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.appnext.adunits.interstitial.Interstitial
import com.appnext.adunits.interstitial.InterstitialAdCallbacks
import com.appnext.adunits.interstitial.InterstitialLoadCallback
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK

/**
 * The host app's part: initialize the SDK, load an interstitial and show it once it has loaded,
 * logging every callback under the tag "Example".
 */
class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppnextSDK.getInstance().initialize(this)
        log("initialized")
        val interstitial = Interstitial(PLACEMENT_ID)
        interstitial.loadAds(this, object : InterstitialLoadCallback {
            override fun onInterstitialLoaded() {
                log("loaded")
                // Showing from inside the load callback keeps the order load, then show; a load
                // error ends the flow with only its own log line.
                interstitial.showAd(this@ExampleActivity, object : InterstitialAdCallbacks {
                    override fun onAdShown() = log("shown")
                    override fun onAdClosed() = log("closed")
                    override fun onAdClicked(packageName: String) = log("clicked $packageName")
                    override fun onAdError(error: AppnextError) = log("error ${error.errorMessage}")
                })
            }

            override fun onInterstitialLoadError(error: AppnextError) = log("load error ${error.errorMessage}")
        })
    }

    private fun log(line: String) {
        Log.i("Example", line)
    }

    companion object {
        /** A placement of the stand-in ad server's data file. */
        const val PLACEMENT_ID = "placement-interstitial"
    }
}
