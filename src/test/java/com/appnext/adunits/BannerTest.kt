/*
 * Runs both banner classes in a fresh Robolectric activity against the fake server of SdkTest.
 * Every callback appends a string to events, so tests compare that list. show attaches a banner,
 * loads it and waits until its page exists, and banners makes a new activity on each call. The
 * checks follow the requests to the server, the page's JavaScript interface and the web views that
 * Robolectric's shadows record.
 */
package com.appnext.adunits

import android.app.Activity
import ad.banner.CustomBannerView
import ad.suggestedapps.JsCallbackBridge
import com.appnext.adunits.banner.BannerSize
import com.appnext.adunits.banner.BannerView
import com.appnext.adunits.suggestedbanner.SugegstedBannerView
import com.appnext.core.AppnextError
import com.appnext.core.ECPM
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.OnECPMLoaded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.SdkTest

@RunWith(RobolectricTestRunner::class)
class BannerTest : SdkTest() {
    /**
     * Cleared only where a test does so itself, so waitFor counts include earlier events
     * otherwise.
     */
    private val events = mutableListOf<String>()
    private val callbacks = object : AdCallbacks {
        override fun onAdsLoadedSuccessfully() { events += "loaded" }
        override fun onAdsLoadedError(error: AppnextError) { events += "load ${error.name}" }
        override fun onViewLoadedSuccessfully() { events += "view loaded" }
        override fun onAdClicked(packageName: String) { events += "clicked $packageName" }
        override fun onAdImpressionReceived(packageName: String) { events += "impression $packageName" }
        override fun onViewError(error: AppnextError) { events += "view ${error.name}" }
    }
    private lateinit var host: ActivityController<Activity>

    /** A banner of each kind in a fresh activity, loaded for the placement. */
    private fun banners(placementId: String, size: BannerSize? = null): List<CustomBannerView> {
        initSdk()
        // Each call replaces host with a new activity; the previous one is not destroyed here.
        host = Robolectric.buildActivity(Activity::class.java).setup()
        // Always this pair in this order, so first is a BannerView and last a SugegstedBannerView.
        return listOf(BannerView(host.get()), SugegstedBannerView(host.get())).onEach { banner ->
            banner.placementId = placementId
            // Without a size, the banner keeps its own default.
            size?.let { banner.bannerSize = it }
        }
    }

    private fun show(banner: CustomBannerView) {
        host.get().setContentView(banner)
        banner.loadAd(callbacks)
        // Loading is asynchronous, and the page's inner view exists only once it finishes, so this
        // polls for it.
        waitFor { banner.adWebView?.pageView != null }
    }

    @Test
    fun eachSizeShowsThePlacementsAppsInItsSizeForItsUnitType() {
        // Three BannerViews of different sizes, then one SugegstedBannerView at the default size:
        // four offers requests, each with a different tid, and four load successes.
        for (size in listOf(BannerSize.SMALL_BANNER, BannerSize.LARGE_BANNER, BannerSize.MEDIUM_RECTANGLE)) {
            val banner = banners("placement-banner", size).first()
            show(banner)
            val page = banner.adWebView!!
            // The page takes the size's width and height exactly.
            assertEquals(size.width, page.layoutParams.width)
            assertEquals(size.height, page.layoutParams.height)
            assertTrue(shadowOf(page.pageView).lastLoadDataWithBaseURL.data.contains("com.example.flashlight"))
        }
        show(banners("placement-banner").last())
        assertEquals(listOf("308", "303", "304", "310"), server.requests("offers").map { it["tid"] })
        assertEquals(List(4) { "loaded" }, events)
    }

    @Test
    fun thePagesEventsReachTheCallbacks() {
        for (banner in banners("placement-banner")) {
            events.clear()
            show(banner)
            // The page reaches the app through the JavaScript interface named AppnextCallbacks;
            // calling its methods directly stands in for the page script.
            val bridge = shadowOf(banner.adWebView!!.pageView).getJavascriptInterface("AppnextCallbacks") as JsCallbackBridge
            bridge.onViewLoadedSuccessfully()
            bridge.onAdImpressionReceived("com.example.news")
            bridge.onAdClicked("com.example.news")
            // The page sends error text; the bridge maps it to the constant with that message, so
            // the callback records NO_ADS.
            bridge.onViewError("No Ads")
            waitFor { events.size == 5 }
            assertEquals(listOf("loaded", "view loaded", "impression com.example.news", "clicked com.example.news",
                "view NO_ADS"), events)
            // The click also loads banner 3002's click URL, with q and layout empty, in the
            // banner's second web view.
            waitFor { shadowOf(banner.adWebView!!.webView).lastLoadedUrl == "${server.baseUrl()}/click/3002?q=&layout=" }
        }
    }

    @Test
    fun aPlacementWithoutOffersHasNoAdsAndEcpmIsTheBestApps() {
        val listener = object : OnECPMLoaded {
            override fun ecpm(ecpm: ECPM) { events += "${ecpm.banner} ${ecpm.ecpm}" }
            override fun error(error: AppnextError) { events += error.name }
        }
        // Each banner loads the empty placement, then its placementId is switched before getECPM,
        // so the eCPM comes from placement-banner. That gives two NO_ADS load errors and two eCPM
        // answers whose best app is 3001 at 0.95; distinct and sorted hide the order, which
        // depends on which request finishes first.
        for (banner in banners("placement-empty")) {
            banner.loadAd(callbacks)
            banner.placementId = "placement-banner"
            banner.getECPM(listener)
        }
        waitFor { events.size == 4 }
        assertEquals(listOf("3001 0.95", "load NO_ADS"), events.distinct().sorted())
    }

    @Test
    fun leavingTheWindowRecyclesTheBanner() {
        // Covers both banner classes, each in its own new host from banners.
        for (kind in 0..1) {
            val banner = banners("placement-banner")[kind]
            show(banner)
            val page = banner.adWebView!!.pageView!!
            // Destroying the activity detaches the banner from its window, which clears adWebView
            // and destroys the page's web view.
            host.destroy()
            assertNull(banner.adWebView)
            assertTrue(shadowOf(page).wasDestroyCalled())
        }
    }
}
