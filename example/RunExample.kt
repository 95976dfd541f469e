/*
 * Runs the example in a Robolectric test. It starts a local ad server, points the SDK at it,
 * builds ExampleActivity and then builds the ad activity that it started. The page's scripts do
 * not run here, so the test calls the page's two JavaScript interfaces itself. After each step it
 * waits, through until, for the log line that step should produce.
 */
package example

import ad.suggestedapps.JsCallbackBridge
import android.os.Looper
import app.ads2.InterstitialWebInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.appnext.adunits.interstitial.InterstitialAdActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.StandInAdServer

/**
 * Runs ExampleActivity under Robolectric against the stand-in ad server and prints the callbacks
 * it logged. A WebView runs no JavaScript here, so this plays the ad page's part: it reports the
 * page loaded, then presses the page's close button.
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {

    @Test
    fun run() {
        val server = StandInAdServer().start(0)
        // Set before the activity is built because AdminServiceApi applies this property to its
        // base URL when it is constructed.
        System.setProperty("appnext.server", server.baseUrl())
        try {
            Robolectric.buildActivity(ExampleActivity::class.java).setup()
            val started = until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            val adActivity = Robolectric.buildActivity(InterstitialAdActivity::class.java, started).setup().get()
            // The page is the WebView that carries the AppnextCallbacks interface. Close is
            // pressed only after "shown" is logged, so the two callbacks arrive in that order.
            val page = until { findPage(adActivity.window.decorView) }
            (shadowOf(page).getJavascriptInterface("AppnextCallbacks") as JsCallbackBridge).onViewLoadedSuccessfully()
            until { "shown".takeIf { it in logged() } }
            (shadowOf(page).getJavascriptInterface("AppnextInterface") as InterstitialWebInterface).closeWindow()
            until { "closed".takeIf { it in logged() } }
        } finally {
            // Printed in finally so the logged lines reach the output even when a wait runs out of
            // time.
            logged().forEach { println("example: $it") }
            server.stop()
        }
    }

    private fun logged() = ShadowLog.getLogsForTag("Example").map { it.msg }

    private fun findPage(view: View): WebView? = when {
        view is WebView && shadowOf(view).getJavascriptInterface("AppnextCallbacks") != null -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPage(view.getChildAt(it)) }
        else -> null
    }

    /** Runs the main looper until [value] gives something other than null (ten seconds at most). */
    private fun <T : Any> until(value: () -> T?): T {
        // Each pass checks value, then advances the main looper by 10 ms so posted callbacks run,
        // then sleeps 5 ms. A value that never arrives ends in an error after about ten seconds.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        error("the example did not get that far")
    }
}
