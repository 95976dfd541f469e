package com.appnext.suggestedappswider

import android.app.Activity
import ad.suggestedapps.JsCallbackBridge
import com.appnext.core.AppnextError
import com.appnext.nexdk.callbacks.AdCallbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.SdkTest

@RunWith(RobolectricTestRunner::class)
class SuggestedAppsWiderTest : SdkTest() {
    private val events = mutableListOf<String>()
    private val callbacks = object : AdCallbacks {
        override fun onAdsLoadedSuccessfully() { events += "loaded" }
        override fun onAdsLoadedError(error: AppnextError) { events += "load ${error.name}" }
        override fun onViewLoadedSuccessfully() { events += "view loaded" }
        override fun onAdClicked(packageName: String) { events += "clicked $packageName" }
        override fun onAdImpressionReceived(packageName: String) { events += "impression $packageName" }
        override fun onViewError(error: AppnextError) { events += "view ${error.name}" }
    }

    private fun view(): AppnextSuggestedAppsWiderView {
        initSdk()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        return AppnextSuggestedAppsWiderView(host).also { host.setContentView(it) }
    }

    @Test
    fun showsThePlacementsAppsAndReportsThePagesEvents() {
        val view = view()
        val other = AppnextSuggestedAppsWiderView(view.context)
        view.load("placement-wider", callbacks)
        other.load("placement-interstitial", object : AdCallbacks by callbacks { override fun onAdsLoadedSuccessfully() {} })
        waitFor { view.adWebView?.pageView != null && other.adWebView?.pageView != null }
        val page = view.adWebView!!
        assertTrue(shadowOf(page.pageView).lastLoadDataWithBaseURL.data.contains("com.example.photo"))
        assertTrue(shadowOf(other.adWebView!!.pageView).lastLoadDataWithBaseURL.data.contains("com.example.puzzle"))
        val bridge = shadowOf(page.pageView).getJavascriptInterface("AppnextCallbacks") as JsCallbackBridge
        bridge.onViewLoadedSuccessfully()
        bridge.onAdImpressionReceived("com.example.music")
        bridge.onAdClicked("com.example.music")
        bridge.onViewError("Internal error")
        waitFor { events.size == 5 }
        assertEquals(listOf("loaded", "view loaded", "impression com.example.music", "clicked com.example.music",
            "view INTERNAL_ERROR"), events)
        waitFor { shadowOf(page.webView).lastLoadedUrl == "${server.baseUrl()}/click/6001?q=&layout=" }
    }

    @Test
    fun aPlacementWithoutOffersReportsItsError() {
        view().load("placement-empty", callbacks)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("load NO_ADS"), events)
    }

    @Test
    fun ecpmComesInADataContainer() {
        var container: AppnextSuggestedAppsWiderDataContainer? = null
        view().getECPM("placement-wider") { container = it }
        waitFor { container != null }
        assertEquals("6001", container!!.getEcpm().banner)
        assertEquals(1.35f, container!!.getEcpm().ecpm)
    }

    @Test
    fun aFailingLoadIsReported() {
        view().load("placement-wider", object : AdCallbacks by callbacks {
            override fun onAdsLoadedSuccessfully() = throw IllegalStateException("app failed")
        })
        waitFor { server.requests("crash").isNotEmpty() }
        val report = server.requests("crash").single()["data"]!!
        assertTrue(report, report.contains("AppnextSuggestedAppsWiderView_load") && report.contains("app failed"))
    }
}
