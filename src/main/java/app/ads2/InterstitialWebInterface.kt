package app.ads2

import android.webkit.JavascriptInterface
import app.debug.AppLogger
import com.appnext.adunits.interstitial.InterstitialAdActivity

/**
 * JavaScript interface exposed to interstitial creative for trusted commands.
 */
class InterstitialWebInterface(val interstitialExitInterface: InterstitialExitInterface) {

    /** Closes the ad activity. */
    @JavascriptInterface
    fun closeWindow() {
        interstitialExitInterface.closeAd(true)
        AppLogger.info("WebInterface Interstitial", "closeWindow")
    }

    /** Toggles back press behavior in the host activity. */
    @JavascriptInterface
    fun enableBack(value: Boolean) {
        interstitialExitInterface.closeOnBack = value
        // The new back behavior is applied before it is logged.
        AppLogger.info("WebInterface Interstitial", "enableBack = $value")
    }

    /** Sets requested orientation of the activity. */
    @JavascriptInterface
    fun setOrientation(orientation: String) {
        (interstitialExitInterface as InterstitialAdActivity).setOrientation(orientation)
        // The orientation string is passed through unchecked. Parsing it is left to the activity.
        AppLogger.info("WebInterface Interstitial", "setOrientation = $orientation")
    }
}
