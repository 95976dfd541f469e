/*
 * Shows a rewarded or full-screen video ad edge to edge and reports progress to the callbacks
 * handed over by the unit that launched it. onCreate checks the launch token, takes the callbacks
 * from their holder, locks the current orientation, builds the container and starts
 * WebViewSetupTask. After that, the ad page drives the activity through FullScreenExitListener:
 * orientation, reward or video end, and closing. Callbacks are checked by type at each call, so
 * one code path serves both units.
 */
package com.appnext.adunits.rewardedads

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import ads.rewarded.RewardedCallbackForwarder
import ads.rewarded.RewardedCallbacksHolder
import ads.rewarded.StringHolder
import ads.rewarded.WebViewSetupTask
import app.ads.FullScreenCallbacksHolder
import app.ads.FullScreenExitListener
import app.debug.AppLogger
import app.lambda.AdUnitType
import app.lambda.FullScreenVideoUnitType
import app.lambda.RewardedUnitType
import app.util.EcpmConverter
import app.webview.AdWebView
import com.appnext.adunits.fullscreenads.FullScreenVideoCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Full-screen host of the full-screen video and rewarded units, chosen by extra_ad_unit_type.
 * Like InterstitialAdActivity it runs only with the current one-time token.
 */
class RewardedAdActivity : Activity(), FullScreenExitListener {
    /**
     * Uses the Main dispatcher with a SupervisorJob and is cancelled in onDestroy, so the setup
     * task stops with the activity.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Defaults to full-screen video; onCreate picks rewarded only when the extra matches exactly.
     */
    internal var adUnitType: AdUnitType = FullScreenVideoUnitType
    /** RewardedAdCallbacks or FullScreenVideoCallbacks, by adUnitType. */
    internal var callbacks: Any? = null
    internal var placementId: String = ""
    internal var webView: AdWebView? = null
    internal var container: FrameLayout? = null
    /**
     * While this is false, back presses are ignored.
     */
    override var closeOnBack: Boolean = false
    /**
     * Holds the last orientation the page asked for, and stays empty until setOrientation runs.
     */
    private var currentOrientation = ""

    override fun setOrientation(orientation: String) {
        runOnUiThread {
            // The sensor variants let the device turn within the chosen orientation, and any other
            // string unlocks it.
            requestedOrientation = when (orientation) {
                "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            currentOrientation = orientation
        }
    }

    /** onAdClosed only for a close the user asked for; the orientation flips back either way. */
    override fun closeAd(userCloseAdIntent: Boolean) {
        if (userCloseAdIntent) {
            (callbacks as? RewardedAdCallbacks)?.onAdClosed()
            (callbacks as? FullScreenVideoCallbacks)?.onAdClosed()
        }
        if (currentOrientation.isNotEmpty()) {
            // Asks for the opposite orientation before finishing: "portrait" asks for landscape,
            // and any other non-empty value unlocks the orientation.
            setOrientation(
                when (currentOrientation) {
                    "portrait" -> "landscape"
                    "landscape" -> "portrait"
                    else -> ""
                }
            )
        }
        runOnUiThread {
            finish()
            // Zero animations make the activity disappear without a transition.
            overridePendingTransition(0, 0)
        }
    }

    override fun onVideoEnded() {
        // Rewarded callbacks receive this as onAdRewarded, and full-screen video callbacks receive
        // it as onVideoEnded.
        runOnUiThread {
            (callbacks as? RewardedAdCallbacks)?.onAdRewarded()
            (callbacks as? FullScreenVideoCallbacks)?.onVideoEnded()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val incomingToken = intent.getStringExtra("sdk_token")
        // A missing, blank or stale token finishes the activity before any callback is taken, so
        // only an intent from the matching show call gets past this point.
        if (incomingToken.isNullOrBlank() || StringHolder.value != incomingToken) {
            AppLogger.error("SECURITY", "Invalid token → closing activity")
            finish()
            return
        }
        // Cleared after use, so a token opens the activity only once, and another onCreate
        // carrying it finishes.
        StringHolder.value = ""

        adUnitType = if (intent.getStringExtra("extra_ad_unit_type") == RewardedUnitType.toString())
            RewardedUnitType else FullScreenVideoUnitType
        // Each holder is cleared after the handover, so it no longer keeps the callbacks once the
        // activity has them.
        if (adUnitType == RewardedUnitType) {
            callbacks = RewardedCallbacksHolder.rewardedCallbacks
            RewardedCallbacksHolder.rewardedCallbacks = null
        } else {
            callbacks = FullScreenCallbacksHolder.fullScreenCallbacks
            FullScreenCallbacksHolder.fullScreenCallbacks = null
        }
        placementId = intent.getStringExtra("extra_placement_id") ?: ""

        // Locks the orientation the device is in now, while still allowing its sensor-flipped
        // variant.
        requestedOrientation =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The page gets a black background in night mode and a white one otherwise.
            setBackgroundColor(if (EcpmConverter.isDarkMode(this@RewardedAdActivity)) Color.BLACK else Color.WHITE)
        }
        setContentView(container!!)
        hideSystemBars()
        // The setup task receives the activity and a forwarder wrapped around it; it runs on the
        // main dispatcher and is cancelled with scope.
        scope.launch { WebViewSetupTask(this@RewardedAdActivity, RewardedCallbackForwarder(this@RewardedAdActivity)).run() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the bars again when focus returns, since a swipe or a dialog can bring them back.
        if (hasFocus) hideSystemBars()
    }

    private fun hideSystemBars() {
        // API 30 and up use the insets controller, and older levels use the deprecated visibility
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                // A swipe shows the bars briefly, and they then hide again by themselves.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so the platform's default finish never runs; closing always goes
        // through closeAd, which also sends onAdClosed.
        if (closeOnBack) closeAd(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled first so no setup work runs while the view is torn down; the
        // callbacks are dropped and the ad view is released after that.
        scope.cancel()
        callbacks = null
        webView?.let {
            it.destroy()
            container?.removeView(it)
        }
        webView = null
    }
}
