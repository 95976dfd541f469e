/*
 * Hosts two web views: a full-size page that renders a placement's apps, and a hidden 1x1 view
 * that runs click-throughs. Callers set the unit type, unit id and placement first, then call
 * show(), which loads the apps, wires the JavaScript bridges, starts collecting clicks and loads
 * the page. Page events arrive through PageCallbacks, move to the main thread and reach the
 * AdCallbacks. A click on a known app is emitted into [clicks] for ClickFlowCollector. destroy()
 * stops the collection and the timer and releases both views.
 */
package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import ad.suggestedapps.JsCallbackBridge
import app.ads.FullScreenWebInterface
import app.ads2.InterstitialWebInterface
import app.filter.AdFilter
import app.json.JsonParser
import app.lambda.AdUnitType
import com.appnext.adunits.interstitial.InterstitialAdActivity
import com.appnext.adunits.rewardedads.RewardedAdActivity
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.AdViewCallbacks
import com.appnext.nexdk.domain.model.NativeAdsCache
import com.appnext.nexdk.domain.model.WebViewData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Shows a placement's apps in the ad page (the template ad_page.html filled with them) and runs
 * the click-through of a clicked app in a hidden web view, [webView].
 */
@SuppressLint("ViewConstructor")
class AdWebView(
    context: Context,
    private val callbacks: AdCallbacks,
    private val interstitialAdActivity: InterstitialAdActivity?,
    private val rewardedAdActivity: RewardedAdActivity?,
    private val fullScreenActivity: RewardedAdActivity?
) : FrameLayout(context) {
    /**
     * Holds the last https URL the click-through reached. ClickWebViewClient writes it, and
     * WebViewTimeoutTimer opens it when time runs out.
     */
    @JvmField var url: String? = null
    @JvmField var campaignGoal: String? = null
    @JvmField var packageName: String? = null
    /**
     * The hidden click-through view, created in show() and set to null in destroy().
     */
    @JvmField var webView: WebView? = null
    @JvmField var timeoutTimer: WebViewTimeoutTimer? = null
    internal var pageView: WebView? = null
        private set
    private var adUnitType: AdUnitType? = null
    /**
     * Stays 0 unless it is set, and then fills the page's unit id placeholder as "0".
     */
    private var adUnitId = 0
    private var placementId = ""
    private var apps: List<NativeAdsCache> = emptyList()
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val main = Handler(Looper.getMainLooper())
    /**
     * With no replay, a click emitted while no collector is active is dropped, and tryEmit returns
     * false once 8 clicks are waiting unconsumed.
     */
    private val clicks = MutableSharedFlow<Pair<Boolean, WebViewData>>(extraBufferCapacity = 8)

    fun setAdUnitType(adUnitType: AdUnitType) {
        this.adUnitType = adUnitType
    }

    fun setAdUnitId(adUnitId: Int) {
        this.adUnitId = adUnitId
    }

    fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        // MarginLayoutParams copies the width and height from the current params, or from a
        // match-parent pair when none are set yet, so only the margins change.
        layoutParams = MarginLayoutParams(
            layoutParams ?: LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        ).apply {
            setMargins(left, top, right, bottom)
        }
    }

    /** Loads the ad page with the placement's apps and the bridges the page talks to. */
    @SuppressLint("JavascriptInterface")
    fun show() {
        // Read before the page loads, because PageCallbacks looks up clicked packages in this
        // list.
        apps = AdFilter.appsFor(placementId)
        val page = WebView(context)
        configureWebView(this, page)
        page.webViewClient = RenderGoneWebViewClient()
        page.webChromeClient = QuietWebChromeClient()
        page.addJavascriptInterface(JsCallbackBridge(PageCallbacks()), "AppnextCallbacks")
        // The page finds each bridge under the name passed here, and a rewarded activity is used
        // in preference to a full-screen one.
        interstitialAdActivity?.let { page.addJavascriptInterface(InterstitialWebInterface(it), "AppnextInterface") }
        (rewardedAdActivity ?: fullScreenActivity)?.let {
            page.addJavascriptInterface(FullScreenWebInterface(it), "AppnextInterface")
        }
        page.addJavascriptInterface(AppnextSDK.getInstance().webAppInterface, "AppnextStorage")
        addView(page, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        pageView = page
        // Gone and sized 1x1, so the click-through never appears on screen.
        webView = WebView(context).apply { visibility = View.GONE }
        addView(webView, LayoutParams(1, 1))
        @Suppress("UNCHECKED_CAST")
        val collector = ClickFlowCollector(this) as FlowCollector<Pair<Boolean, WebViewData>>
        // Collection starts before the page is loaded, ahead of any click the page can send.
        scope.launch { clicks.collect(collector) }
        // The base URL gives the page an https origin, and the page's relative references resolve
        // against it.
        page.loadDataWithBaseURL("https://global.appnext.com/", buildPage(), "text/html", "utf-8", null)
    }

    private fun buildPage(): String {
        // The template comes from the classpath; if it is missing, !! throws and show() fails.
        val template = AdWebView::class.java.getResourceAsStream("/app/webview/ad_page.html")!!
            .bufferedReader().use { it.readText() }
        // Apps are substituted last, so any placeholder-like text inside app data is left as it
        // is. Escaping "</" stops a string such as "</script>" in app data from ending a script
        // element that holds the JSON.
        return template
            .replace("{{UNIT}}", adUnitType?.typeName() ?: "")
            .replace("{{UNIT_ID}}", adUnitId.toString())
            .replace("{{APPS}}", JsonParser().toJson(apps).replace("</", "<\\/"))
    }

    fun destroy() {
        // Cancelling the scope first stops the click collector, and cancelling the timer keeps its
        // expiry from touching a destroyed view. A second call finds null views and only cancels
        // again.
        scope.cancel()
        timeoutTimer?.cancel()
        pageView?.destroy()
        webView?.destroy()
        removeAllViews()
        pageView = null
        webView = null
    }

    /** The page's events (they come on the page's thread), passed on to the callbacks on the main thread; a click also starts the click-through. */
    private inner class PageCallbacks : AdViewCallbacks {
        override fun onAdClicked(packageName: String) {
            // Posted because bridge calls arrive off the main thread. A package name that is not
            // in apps still reaches onAdClicked but starts no click-through, and among duplicates
            // the first entry wins.
            main.post {
                callbacks.onAdClicked(packageName)
                apps.firstOrNull { it.packageName == packageName }?.let {
                    clicks.tryEmit(Pair(true, WebViewData(it.urlApp, it.campaignGoal, it.packageName)))
                }
            }
        }

        override fun onViewLoadedSuccessfully() {
            main.post { callbacks.onViewLoadedSuccessfully() }
        }

        override fun onAdImpressionReceived(packageName: String) {
            main.post { callbacks.onAdImpressionReceived(packageName) }
        }

        override fun onViewError(error: AppnextError) {
            main.post { callbacks.onViewError(error) }
        }
    }

    companion object {
        @SuppressLint("SetJavaScriptEnabled")
        @JvmStatic
        fun configureWebView(view: AdWebView, webView: WebView?) {
            // Does nothing for a null view.
            webView?.settings?.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
        }
    }
}
