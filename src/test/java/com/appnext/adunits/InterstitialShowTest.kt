package com.appnext.adunits

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import ad.suggestedapps.JsCallbackBridge
import app.ads2.InterstitialWebInterface
import app.model.AdClickGate
import app.prefs.CounterPreferences
import app.webview.AdWebView
import app.webview.ClickWebViewClient
import com.appnext.adunits.interstitial.Interstitial
import com.appnext.adunits.interstitial.InterstitialAdActivity
import com.appnext.adunits.interstitial.InterstitialAdCallbacks
import com.appnext.adunits.interstitial.InterstitialLoadCallback
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.SdkTest

@RunWith(RobolectricTestRunner::class)
class InterstitialShowTest : SdkTest() {
    private val events = mutableListOf<String>()
    private val callbacks = object : InterstitialAdCallbacks {
        override fun onAdShown() { events += "shown" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdClicked(packageName: String) { events += "clicked $packageName" }
        override fun onAdError(error: AppnextError) { events += error.name }
    }

    private fun load(placementId: String): Interstitial {
        val interstitial = Interstitial(placementId)
        interstitial.loadAds(context, object : InterstitialLoadCallback {
            override fun onInterstitialLoaded() { events += "loaded" }
            override fun onInterstitialLoadError(error: AppnextError) { events += error.name }
        })
        waitFor { events.isNotEmpty() }
        events.clear()
        return interstitial
    }

    private fun show(): Pair<InterstitialAdActivity, AdWebView> {
        load("placement-interstitial").showAd(context, callbacks)
        val activity = launched(InterstitialAdActivity::class.java)
        waitFor { activity.webView?.pageView != null }
        return activity to activity.webView!!
    }

    private fun pageBridge(view: AdWebView) =
        shadowOf(view.pageView).getJavascriptInterface("AppnextCallbacks") as JsCallbackBridge

    private fun activityBridge(view: AdWebView) =
        shadowOf(view.pageView).getJavascriptInterface("AppnextInterface") as InterstitialWebInterface

    @Test
    fun showsThePlacementsAppsAndReportsThePagesEvents() {
        val (activity, view) = show()
        val page = shadowOf(view.pageView).lastLoadDataWithBaseURL.data
        listOf("com.example.puzzle", "com.example.weather", "com.example.notes").forEach { assertTrue(page.contains(it)) }
        pageBridge(view).onViewLoadedSuccessfully()
        pageBridge(view).onAdClicked("com.example.puzzle")
        waitFor { events.size == 2 }
        assertEquals(listOf("shown", "clicked com.example.puzzle"), events)
        assertEquals("${server.baseUrl()}/click/1001?q=&layout=", shadowOf(view.webView).lastLoadedUrl)
        val storage = shadowOf(view.pageView).getJavascriptInterface("AppnextStorage") as app.web.WebAppInterface
        storage.setWebCache("seen", "1001")
        val preferences = (AppnextSDK.getInstance().sdkRepository.dataSource as CounterPreferences).preferences
        assertEquals("1001", preferences.getString("web_cache_seen", null))
        storage.clearWebCache("seen")
        assertFalse(preferences.contains("web_cache_seen"))
        activityBridge(view).closeWindow()
        waitFor { activity.isFinishing }
        assertEquals("closed", events.last())
    }

    @Test
    fun aViewErrorReachesTheCallbacksAndCloses() {
        val (activity, view) = show()
        pageBridge(view).onViewError("No Ads")
        waitFor { activity.isFinishing }
        assertEquals(listOf("NO_ADS"), events)
    }

    @Test
    fun backClosesOnlyWhenEnabledAndTheOrientationFlipsBack() {
        val (activity, view) = show()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activityBridge(view).setOrientation("landscape")
        activityBridge(view).enableBack(true)
        waitFor { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
        activity.onBackPressed()
        waitFor { activity.isFinishing }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertEquals(listOf("closed"), events)
    }

    @Test
    fun aReplayedIntentFinishesAtOnce() {
        load("placement-interstitial").showAd(context, callbacks)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertFalse(launched(InterstitialAdActivity::class.java, Intent(intent)).isFinishing)
        assertTrue(launched(InterstitialAdActivity::class.java, intent).isFinishing)
    }

    @Test
    fun showErrors() {
        for (name in listOf("com.example.flashlight", "com.example.news")) {
            shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        val banner = load("placement-banner")
        val interstitial = load("placement-interstitial")
        Interstitial("placement-never-loaded").showAd(context, callbacks)
        (AppnextSDK.getInstance().sdkRepository.dataSource as CounterPreferences).preferences.edit()
            .putLong("lastAppsCall-placement-interstitial${app.lambda.InterstitialType.INSTANCE}", 1L).commit()
        interstitial.showAd(context, callbacks)
        banner.showAd(context, callbacks)
        assertEquals(listOf("INTERSTITIAL_NOT_LOADED", "INTERSTITIAL_NOT_LOADED", "NO_ADS"), events)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun theClickThroughOpensTheStoreOrAfterTheTimeoutTheLastHttpsPage() {
        val (activity, view) = show()
        pageBridge(view).onAdClicked("com.example.puzzle")
        waitFor { view.timeoutTimer != null }
        val click = shadowOf(view.webView).webViewClient as ClickWebViewClient
        assertTrue(click.shouldOverrideUrlLoading(view.webView!!, "intent://elsewhere"))
        assertFalse(click.shouldOverrideUrlLoading(view.webView!!, "https://landing.example/a"))
        assertTrue(click.shouldOverrideUrlLoading(view.webView!!, "market://details?id=com.example.puzzle"))
        assertEquals("market://details?id=com.example.puzzle", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
        assertNull(shadowOf(activity).nextStartedActivity)

        pageBridge(view).onAdClicked("com.example.weather")
        waitFor { shadowOf(view.webView).lastLoadedUrl.contains("1002") }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        pageBridge(view).onAdClicked("com.example.notes")
        waitFor { shadowOf(view.webView).lastLoadedUrl.contains("1003") }
        click.shouldOverrideUrlLoading(view.webView!!, "https://landing.example/b")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://landing.example/b", opened.dataString)
    }

    @Test
    fun theGateIsHeldPerTagUntilReleased() = runBlocking {
        assertTrue(AdClickGate.awaitGate("gate-test", 150))
        assertFalse(AdClickGate.awaitGate("gate-test", 50))
        assertTrue(AdClickGate.awaitGate("other-tag", 50))
        AdClickGate.releaseGate("gate-test")
        assertTrue(AdClickGate.awaitGate("gate-test", 50))
    }
}
