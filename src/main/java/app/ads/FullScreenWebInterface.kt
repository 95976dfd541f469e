package app.ads

import android.webkit.JavascriptInterface
import app.debug.AppLogger
import com.appnext.adunits.rewardedads.RewardedAdActivity

/**
 * Methods are called from page JavaScript, off the UI thread; each one casts the listener to
 * RewardedAdActivity, so any other listener type throws.
 */
class FullScreenWebInterface (private val fullScreenExitInterface: FullScreenExitListener) {

    @JavascriptInterface
    fun closeWindow() {
        (fullScreenExitInterface as RewardedAdActivity).closeAd(true)
        AppLogger.info("WebInterface FullScreen","closeWindow")
    }

    @JavascriptInterface
    fun enableBack(value:Boolean) {
        (fullScreenExitInterface as RewardedAdActivity).closeOnBack = value
        AppLogger.info("WebInterface FullScreen","enableBack = $value")
    }

    @JavascriptInterface
    fun setOrientation(orientation:String) {
        (fullScreenExitInterface as RewardedAdActivity).setOrientation(orientation)
        AppLogger.info("WebInterface FullScreen","setOrientation = $orientation")
    }

    @JavascriptInterface
    fun onVideoEnded() {
        (fullScreenExitInterface as RewardedAdActivity).onVideoEnded()
        AppLogger.info("WebInterface FullScreen", "onVideoEnded")
    }
}
