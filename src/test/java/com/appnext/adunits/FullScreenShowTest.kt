package com.appnext.adunits

import ad.suggestedapps.JsCallbackBridge
import ads.rewarded.RewardedCallbacksHolder
import app.ads.FullScreenWebInterface
import app.lambda.FullScreenVideoUnitType
import app.lambda.RewardedUnitType
import app.webview.AdWebView
import com.appnext.adunits.fullscreenads.FullScreenVideo
import com.appnext.adunits.fullscreenads.FullScreenVideoCallbacks
import com.appnext.adunits.fullscreenads.FullScreenVideoLoadCallback
import com.appnext.adunits.rewardedads.RewardedAd
import com.appnext.adunits.rewardedads.RewardedAdActivity
import com.appnext.adunits.rewardedads.RewardedAdCallbacks
import com.appnext.adunits.rewardedads.RewardedAdLoadCallback
import com.appnext.adunits.rewardedads.RewardedPostback
import com.appnext.core.AppnextError
import com.appnext.core.ECPM
import com.appnext.nexdk.callbacks.OnECPMLoaded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.SdkTest

@RunWith(RobolectricTestRunner::class)
class FullScreenShowTest : SdkTest() {
    private val events = mutableListOf<String>()

    private val videoCallbacks = object : FullScreenVideoCallbacks {
        override fun onAdShown() { events += "video shown" }
        override fun onAdClosed() { events += "video closed" }
        override fun onAdClicked(packageName: String) { events += "video clicked $packageName" }
        override fun onAdError(error: AppnextError) { events += "video ${error.name}" }
        override fun onVideoEnded() { events += "video ended" }
    }

    private val rewardedCallbacks = object : RewardedAdCallbacks {
        override fun onAdShown() { events += "rewarded shown" }
        override fun onAdClosed() { events += "rewarded closed" }
        override fun onAdClicked(packageName: String) { events += "rewarded clicked $packageName" }
        override fun onAdError(error: AppnextError) { events += "rewarded ${error.name}" }
        override fun onAdRewarded() { events += "rewarded ended" }
    }

    private fun opened(
        intent: android.content.Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    ): Pair<RewardedAdActivity, AdWebView> {
        val activity = launched(RewardedAdActivity::class.java, intent)
        waitFor { activity.webView?.pageView != null }
        return activity to activity.webView!!
    }

    private fun playThrough(view: AdWebView) {
        val page = shadowOf(view.pageView).getJavascriptInterface("AppnextCallbacks") as JsCallbackBridge
        val screen = shadowOf(view.pageView).getJavascriptInterface("AppnextInterface") as FullScreenWebInterface
        page.onViewLoadedSuccessfully()
        page.onAdClicked("com.example.words")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        screen.onVideoEnded()
        screen.closeWindow()
    }

    @Test
    fun fullScreenVideoShowsItsAppsAndOnlyItsCallbacksHearTheEvents() {
        initSdk()
        val video = FullScreenVideo("placement-video")
        video.showAd(context, videoCallbacks)
        video.loadAds(context, object : FullScreenVideoLoadCallback {
            override fun onFullScreenVideoLoaded() { events += "loaded" }
            override fun onFullScreenVideoLoadError(error: AppnextError) { events += error.name }
        })
        waitFor { events.size == 2 }
        RewardedCallbacksHolder.rewardedCallbacks = rewardedCallbacks
        video.showAd(context, videoCallbacks)
        val (activity, view) = opened()
        assertEquals(FullScreenVideoUnitType, activity.adUnitType)
        assertTrue(shadowOf(view.pageView).lastLoadDataWithBaseURL.data.contains("com.example.racing"))
        playThrough(view)
        waitFor { activity.isFinishing && events.size == 6 }
        assertEquals(listOf("video FULLSCREEN_NOT_LOADED", "loaded", "video shown", "video clicked com.example.words",
            "video ended", "video closed"), events)
        RewardedCallbacksHolder.rewardedCallbacks = null
    }

    @Test
    fun rewardedLoadsWithItsPostbackAndShows() {
        initSdk()
        val rewarded = RewardedAd("placement-rewarded")
        rewarded.showAd(context, rewardedCallbacks)
        rewarded.setRewardedPostback(RewardedPostback("tx-1"))
        rewarded.loadAds(context, object : RewardedAdLoadCallback {
            override fun onRewardedAdLoaded() { events += "loaded" }
            override fun onRewardedAdLoadError(error: AppnextError) { events += error.name }
        })
        waitFor { events.size == 2 }
        assertEquals("tx-1", server.requests("offers").single()["rewardsTransactionId"])
        rewarded.showAd(context, rewardedCallbacks)
        val (activity, view) = opened()
        assertEquals(RewardedUnitType, activity.adUnitType)
        assertEquals("tx-1", (activity.intent.getSerializableExtra("extra_transaction_id") as RewardedPostback).transactionId)
        playThrough(view)
        waitFor { activity.isFinishing && events.size == 6 }
        assertEquals(listOf("rewarded REWARDED_NOT_LOADED", "loaded", "rewarded shown",
            "rewarded clicked com.example.words", "rewarded ended", "rewarded closed"), events)
    }

    @Test
    fun aViewErrorClosesAfterTheCallbacksAndAReplayedIntentFinishes() {
        val video = FullScreenVideo("placement-video")
        video.loadAds(context, object : FullScreenVideoLoadCallback {
            override fun onFullScreenVideoLoaded() { events += "loaded" }
            override fun onFullScreenVideoLoadError(error: AppnextError) { events += error.name }
        })
        waitFor { events.remove("loaded") }
        video.showAd(context, videoCallbacks)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val (activity, view) = opened(android.content.Intent(intent))
        (shadowOf(view.pageView).getJavascriptInterface("AppnextCallbacks") as JsCallbackBridge).onViewError("Internal error")
        waitFor { activity.isFinishing }
        assertEquals(listOf("video INTERNAL_ERROR"), events)
        assertTrue(launched(RewardedAdActivity::class.java, intent).isFinishing)
    }

    @Test
    fun rewardedEcpmAnswersOnceAndClearsItsListener() {
        initSdk()
        val rewarded = RewardedAd("placement-rewarded")
        rewarded.getECPM(context, object : OnECPMLoaded {
            override fun ecpm(ecpm: ECPM) { events += "${ecpm.banner} ${ecpm.ecpm}" }
            override fun error(error: AppnextError) { events += error.name }
        })
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("5001 4.1"), events)
        assertEquals(null, rewarded.onECPMLoaded)
    }
}
