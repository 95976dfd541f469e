/*
 * Exposes methods that page JavaScript can call, each relaying one event to the caller's
 * AdViewCallbacks. Click and impression events also log a line when the debug inspector is on.
 */
package ad.suggestedapps

import android.util.Log
import android.webkit.JavascriptInterface
import app.debug.DebugInspector
import app.model.ErrorMapper
import com.appnext.nexdk.callbacks.AdViewCallbacks

class JsCallbackBridge(private val userCallbacks: AdViewCallbacks) {

    /**
     * WebView calls JavascriptInterface methods on a background thread, so userCallbacks runs off
     * the UI thread.
     */
    @JavascriptInterface
    fun onAdClicked(packageName: String) {
        userCallbacks.onAdClicked(packageName)
        if (DebugInspector.debugEnabled)
            Log.i("AppnextSDK-Inspector", "[CALLBACK] onAdClicked")
    }

    @JavascriptInterface
    fun onViewLoadedSuccessfully() {
        userCallbacks.onViewLoadedSuccessfully()
    }

    @JavascriptInterface
    fun onAdImpressionReceived(packageName: String) {
        userCallbacks.onAdImpressionReceived(packageName)
        if (DebugInspector.debugEnabled)
            Log.i("AppnextSDK-Inspector", "[CALLBACK] onAdImpressionReceived")
    }

    @JavascriptInterface
    fun onViewError(error: String) {

        // The page's error string is mapped to an AppnextError before it reaches the callback.
        userCallbacks.onViewError(ErrorMapper.toAppnextError(error))
    }
}
