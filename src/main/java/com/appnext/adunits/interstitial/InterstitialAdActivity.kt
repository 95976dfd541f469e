/*
 * Full-screen activity that hosts an interstitial ad. It accepts a launch only when the intent's
 * token matches StringHolder.value, and it then clears that value. onCreate takes the pending
 * callbacks out of InterstitialCallbacksHolder and locks the current orientation. It then shows an
 * empty container in a dark or light background, hides the system bars and launches AdViewCreator
 * with the ActivityAdCallbacks bridge on a main-thread coroutine. closeAd is reached from the back
 * key when closeOnBack is set, or through InterstitialExitInterface; it finishes the activity on
 * the container's queue. onDestroy cancels the scope and destroys any WebView stored in webView.
 */
package com.appnext.adunits.interstitial

import android.app.Activity
import android.content.res.Configuration
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout

import app.ads2.ActivityAdCallbacks
import app.ads2.AdViewCreator
import app.ads2.InterstitialCallbacksHolder
import app.ads2.InterstitialExitInterface

import app.webview.AdWebView

import app.util.EcpmConverter

import ads.rewarded.StringHolder

import app.debug.AppLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InterstitialAdActivity : Activity(), InterstitialExitInterface {

    /**
     * Runs the WebView-building coroutine on the main thread. SupervisorJob keeps one failed child
     * from cancelling the whole scope, and onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Nothing in this class assigns it; onDestroy destroys and detaches whatever WebView has been
     * stored here.
     */
    internal var webView: AdWebView? = null
    internal var placementId: String = ""
    /**
     * Taken from InterstitialCallbacksHolder in onCreate; within this class only onAdClosed is
     * invoked, from closeAd.
     */
    internal var callbacks: InterstitialAdCallbacks? = null
    internal val adType: String = "interstitial"
    /**
     * Controls onBackPressed: while it is false the back key does nothing, because
     * super.onBackPressed is never called.
     */
    override var closeOnBack: Boolean = false
    internal var container: FrameLayout? = null
    /**
     * Holds the last string passed to applyOrientation. While it is empty, closeAd skips its
     * orientation request.
     */
    private var currentOrientation = ""
    /**
     * Handed to AdViewCreator in onCreate, which builds no WebView if it is already null; closeAd
     * and onDestroy set it to null.
     */
    private var bridge: ActivityAdCallbacks? = ActivityAdCallbacks(activity = this)

    companion object {
        var openCount = 0

        private fun finishActivity(activity: InterstitialAdActivity) {

            activity.finish()
            // Zero animation ids right after finish suppress the exit transition.
            activity.overridePendingTransition(0, 0)
        }

        // Example: "portrait" maps to SENSOR_PORTRAIT, so upright and upside-down portrait are
        // both allowed, while any other text unlocks with UNSPECIFIED. The string is stored even
        // when it matches neither case.
        private fun applyOrientation(activity: InterstitialAdActivity, orientation: String) {
            val requestedOrientation = when (orientation) {
                "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED // Handles any other string
            }
            activity.requestedOrientation = requestedOrientation
            activity.currentOrientation = orientation
        }
    }

    /**
     * runOnUiThread runs inline when called on the main thread and posts otherwise, so this can be
     * called from any thread.
     */
    fun setOrientation(orientation: String) {
        runOnUiThread {
            applyOrientation(this, orientation)
        }
    }

    /**
     * With userCloseAdIntent false the ad closes silently, without onAdClosed.
     */
    override fun closeAd(userCloseAdIntent:  Boolean) {
        if (userCloseAdIntent) {
            callbacks?.onAdClosed()
        }
        // Example: if the last applied value was "portrait", "landscape" is requested before
        // finishing, and the reverse. Any other stored value sends "", which applyOrientation maps
        // to UNSPECIFIED.
        if (currentOrientation.isNotEmpty()) {
            val orientationToSend = when {
                (currentOrientation == "portrait") -> "landscape"
                (currentOrientation == "landscape") ->  "portrait"
                else -> ""
            }
            AppLogger.debug("TEST222","backToInitOrientation "+orientationToSend)

            setOrientation(orientationToSend)
        }
        // Releases the bridge before finishing; onDestroy clears it again.
        bridge = null
        // Finishing is queued on the container's message queue instead of running inline; the
        // container exists from onCreate on, the WebView only once it was built.
        container?.post {
            finishActivity(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLogger.debug("AD_TEST", "onCreate")
        // After a successful check the stored value becomes empty, so a relaunch with the same
        // intent fails, because a non-blank token never equals "".
        val incomingToken = intent.getStringExtra("sdk_token")

        // Token must exist AND must match the one currently in StringHolder
        val isValid = !incomingToken.isNullOrBlank() &&
                StringHolder.value == incomingToken

        if (!isValid) {
            // SECURITY KILL SWITCH
            // Invalid token means this activity was not launched from the SDK code
            AppLogger.error("SECURITY", "Invalid token → closing activity")
            // Returning here skips reading InterstitialCallbacksHolder, so the callbacks stored
            // there remain untouched by the rejected launch.
            finish()
            return
        }

        // Consume the token (one-time use)
        StringHolder.value = ""
        // ----    SECURITY CHECK    -------------------------

        callbacks = InterstitialCallbacksHolder.interstitialCallbacks
        // Emptying the holder leaves this activity instance as the only owner of the callbacks.
        InterstitialCallbacksHolder.interstitialCallbacks = null

        // A missing extra gives an empty placement id instead of null.
        placementId = intent.getStringExtra("extra_placement_id") ?: ""

        // 1) Request orientation ASAP
        requestedOrientation =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                // Locks to the sensor variant of the orientation the device has at launch. For
                // example, a landscape device gets SENSOR_LANDSCAPE and can still turn 180
                // degrees.
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // 2) Choose background color before showing any content to avoid flicker
        val bgColor = if (EcpmConverter.isDarkMode(this)) Color.BLACK else Color.WHITE

        // 3) Create a container and set a themed background (no View yet!)
        container = FrameLayout(this).apply {
            // MATCH_PARENT in both directions makes the background colour fill the whole window
            // before any ad content exists.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(bgColor)           // themed background from the first frame
        }
        // The !! cannot fail, because container was assigned just above.
        setContentView(container!!)

        // 4) Immersive (applies before the WebView exists)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up, NO_LIMITS together with setDecorFitsSystemWindows(false) lets
            // content draw under the bars. Hidden bars come back only briefly after a swipe.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Below API 30, the same immersive full-screen state is reached through the older
            // systemUiVisibility flags.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        // Copied to a local so the coroutine uses the bridge as it was during onCreate, even if
        // closeAd later nulls the field.
        val bridgeLocal = bridge
        // 5) Create the WebView (themed view is already on screen above)
        AppLogger.debug(  "TEST", "initCustomWebView")
        try {
            // On Dispatchers.Main, launch returns at once, so onCreate finishes and the empty
            // container is shown before createWebView runs.
            if (bridgeLocal != null) scope.launch {
                AdViewCreator(
                    this@InterstitialAdActivity,
                    bridgeLocal ).createWebView()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reapplies the immersive setup each time the window regains focus, because the system bars
     * can return while focus is elsewhere.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                window.setDecorFitsSystemWindows(false) // Important for edge-to-edge on API 30+
                window.insetsController?.let { controller ->
                    controller.hide(android.view.WindowInsets.Type.systemBars())
                    controller.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hides navigation bar
                            or View.SYSTEM_UI_FLAG_FULLSCREEN       // hides status bar
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // stays hidden after interaction
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
        }
    }

    /**
     * A back press counts as a user close and fires onAdClosed only when closeOnBack is true.
     */
    override fun onBackPressed() {
        AppLogger.debug(  "TEST", "onBackPressed")
     if (closeOnBack) {
         closeAd(true)
      }
    }

    /**
     * Cancelling the scope stops a WebView creation that has not finished, and the activity drops
     * its references to the bridge and the callbacks.
     */
    override fun onDestroy() {
        AppLogger.debug(  "TEST", "onDestroy")
        super.onDestroy()

        scope.cancel()
        bridge = null
        callbacks = null
        try {

             AppLogger.debug(  "TEST", "destroyInternal")
             // The WebView is destroyed first and then removed from the container; if webView was
             // never assigned, this step is skipped.
             webView?.let {
                 it.destroy()
                 container?.removeView(it)
             }

            // Best-effort cleanup; don't crash if anything was partially initialized
            bridge = null
            callbacks = null
            webView = null
            AppLogger.debug(  "TEST", "loadFinished null")
            scope.cancel()
        } catch (t: Throwable) { /* ignore */
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debug("AD_TEST", "onResume")
    }

    override fun onStart() {
        super.onStart()
        AppLogger.debug("AD_TEST", "onResume")
    }
}
