/*
 * Passes the ad page's cache calls on to the SDK repository; the page reaches these methods only
 * through addJavascriptInterface.
 */
package app.web

import android.webkit.JavascriptInterface
import com.appnext.nexdk.AppnextSDK

/**
 * The ad page's bridge to the SDK's storage: it keeps and drops web cache entries.
 */
class WebAppInterface {

    /**
     * WebView calls JavaScript-interface methods on a background thread, not on the main thread.
     */
    @JavascriptInterface
    fun setWebCache(key: String, value: String) {
        AppnextSDK.getInstance().sdkRepository.setWebCache(key, value)
    }

    @JavascriptInterface
    fun clearWebCache(key: String) {
        AppnextSDK.getInstance().sdkRepository.clearWebCache(key)
    }
}
