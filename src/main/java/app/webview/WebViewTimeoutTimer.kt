/*
 * Schedules one fallback on the main looper as soon as it is constructed; cancel() removes it if
 * it has not run yet.
 */
package app.webview

import android.os.Handler
import android.os.Looper
import com.appnext.nexdk.AppnextSDK

/**
 * Gives up on a click-through after [timeout] ms: loading stops and the last https URL the
 * click reached opens in the browser.
 */
class WebViewTimeoutTimer(timeout: Long, private val view: AdWebView) {
    private val handler = Handler(Looper.getMainLooper())
    private val expire = Runnable {
        view.webView?.stopLoading()
        // view.url is null when no https page was reached, and openInBrowser receives it as it is.
        AppnextSDK.getInstance().sdkRepository.openInBrowser(view.url)
    }

    init {
        handler.postDelayed(expire, timeout)
    }

    fun cancel() {
        handler.removeCallbacks(expire)
    }
}
