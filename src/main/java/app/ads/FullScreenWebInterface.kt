/*
 * Exposes four JavaScript-callable methods that pass a page's close, back-button, orientation and
 * video-end signals to a FullScreenExitListener, each logging after the listener has been told.
 */
package app.ads

import android.webkit.JavascriptInterface
import app.debug.AppLogger

/**
 * Methods are called from page JavaScript, off the UI thread, and passed on to the listener.
 */
class FullScreenWebInterface (private val fullScreenExitInterface: FullScreenExitListener) {

    @JavascriptInterface
    fun closeWindow() {
        // Always passes true, since the page supplies no value for this flag.
        fullScreenExitInterface.closeAd(true)
        AppLogger.info("WebInterface FullScreen","closeWindow")
    }

    @JavascriptInterface
    fun enableBack(value:Boolean) {
        // Stored on the listener as its closeOnBack setting.
        fullScreenExitInterface.closeOnBack = value
        AppLogger.info("WebInterface FullScreen","enableBack = $value")
    }

    @JavascriptInterface
    fun setOrientation(orientation:String) {
        fullScreenExitInterface.setOrientation(orientation)
        AppLogger.info("WebInterface FullScreen","setOrientation = $orientation")
    }

    @JavascriptInterface
    fun onVideoEnded() {
        fullScreenExitInterface.onVideoEnded()
        AppLogger.info("WebInterface FullScreen", "onVideoEnded")
    }
}
