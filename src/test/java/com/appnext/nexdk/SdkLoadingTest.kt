package com.appnext.nexdk

import android.content.pm.PackageInfo
import app.filter.AdFilter
import app.prefs.CounterPreferences
import com.appnext.adunits.fullscreenads.FullScreenVideo
import com.appnext.adunits.fullscreenads.FullScreenVideoLoadCallback
import com.appnext.adunits.interstitial.Interstitial
import com.appnext.adunits.interstitial.InterstitialLoadCallback
import com.appnext.adunits.rewardedads.RewardedAd
import com.appnext.core.AppnextError
import com.appnext.core.ECPM
import com.appnext.nexdk.callbacks.OnECPMLoaded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.SdkTest

@RunWith(RobolectricTestRunner::class)
class SdkLoadingTest : SdkTest() {
    private val events = mutableListOf<String>()

    private val interstitialListener = object : InterstitialLoadCallback {
        override fun onInterstitialLoaded() { events += "loaded" }
        override fun onInterstitialLoadError(error: AppnextError) { events += error.name }
    }

    private val ecpmListener = object : OnECPMLoaded {
        override fun ecpm(ecpm: ECPM) { events += "${ecpm.banner} ${ecpm.ecpm} ${ecpm.ppr}" }
        override fun error(error: AppnextError) { events += error.name }
    }

    private fun load(interstitial: Interstitial) {
        events.clear()
        interstitial.loadAds(context, interstitialListener)
        waitFor { events.isNotEmpty() }
    }

    @Test
    fun initializeFetchesTheServersConfig() {
        server.setConfig("webViewTimeout", "4321")
        server.setConfig("adsCachingTimeMinutes", "7")
        initSdk()
        val sdk = AppnextSDK.getInstance()
        assertTrue(sdk.isInitialized())
        assertEquals(4321L, sdk.sdkRepository.getConfigSharedData().configWebViewTimeout)
        val preferences = (sdk.sdkRepository.dataSource as CounterPreferences).preferences
        assertEquals(7 * 60_000L, preferences.getLong("cached_apps_time${app.lambda.InterstitialType.INSTANCE}", 0))
        server.setConfig("webViewTimeout", "10000")
        server.setConfig("adsCachingTimeMinutes", "180")
    }

    @Test
    fun interstitialLoadsTheServersOffers() {
        load(Interstitial("placement-interstitial"))
        assertEquals(listOf("loaded"), events)
        assertEquals("placement-interstitial", server.requests("offers").single()["pid"])
        assertEquals(3, AdFilter.appsFor("placement-interstitial").size)
    }

    @Test
    fun fullScreenVideoLoadsAndAPlacementWithoutOffersHasNoAds() {
        FullScreenVideo("placement-video").loadAds(context, object : FullScreenVideoLoadCallback {
            override fun onFullScreenVideoLoaded() { events += "loaded" }
            override fun onFullScreenVideoLoadError(error: AppnextError) { events += error.name }
        })
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        load(Interstitial("placement-empty"))
        assertEquals(listOf("NO_ADS"), events)
        assertEquals(listOf("placement-video", "placement-empty"), server.requests("offers").map { it["pid"] })
    }

    @Test
    fun installedAppsAreFilteredOut() {
        for (name in listOf("com.example.flashlight", "com.example.news")) {
            shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        load(Interstitial("placement-banner"))
        assertEquals(listOf("NO_ADS"), events)
        shadowOf(context.packageManager).deletePackage("com.example.news")
        load(Interstitial("placement-banner").apply { setPostBack("again") })
        assertEquals(listOf("loaded"), events)
        assertEquals(listOf("com.example.news"), AdFilter.appsFor("placement-banner").map { it.packageName })
    }

    @Test
    fun aFreshCacheServesTheSameRequestOnly() {
        val interstitial = Interstitial("placement-interstitial")
        load(interstitial)
        load(interstitial)
        assertEquals(1, server.requests("offers").size)
        interstitial.setCategories("Games")
        load(interstitial)
        assertEquals(listOf("loaded"), events)
        assertEquals("Games", server.requests("offers").last()["cat"])
        assertEquals(1, AdFilter.appsFor("placement-interstitial").size)
        (AppnextSDK.getInstance().sdkRepository.dataSource as CounterPreferences).preferences.edit()
            .putLong("lastAppsCall-placement-interstitial${app.lambda.InterstitialType.INSTANCE}", 1L).commit()
        load(interstitial)
        assertEquals(3, server.requests("offers").size)
    }

    @Test
    fun ecpmIsTheBestAppsOfThePlacement() {
        initSdk()
        Interstitial("placement-interstitial").getECPM(context, ecpmListener)
        waitFor { events.isNotEmpty() }
        FullScreenVideo("placement-video").getECPM(context, ecpmListener)
        waitFor { events.size == 2 }
        assertEquals(listOf("1001 2.4 0.8", "2001 3.2 0.9"), events)
    }

    @Test
    fun ecpmErrors() {
        initSdk()
        Interstitial("").getECPM(context, ecpmListener)
        FullScreenVideo("").getECPM(context, ecpmListener)
        RewardedAd("").getECPM(context, ecpmListener)
        val settled = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > settled }
        assertEquals(List(3) { "MISSING_PLACEMENT_ID" }, events)
        assertTrue(server.requests("offers").isEmpty())
        events.clear()
        FullScreenVideo("placement-empty").getECPM(context, ecpmListener)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("NO_ADS"), events)
    }
}
