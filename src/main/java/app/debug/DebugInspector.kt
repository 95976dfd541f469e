/*
 * Controls an inspector logging mode that is on only when it is requested and the app is built
 * debuggable, and writes Info lines to logcat under one tag. setDebugMode stores the result and
 * prints a banner with the package, API level and WebView version on each change from off to on.
 * logInspector and logAdLoad read the stored flag, so they print nothing until setDebugMode has
 * turned it on.
 */
package app.debug

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import androidx.webkit.WebViewCompat

object DebugInspector {

    /**
     * Volatile so a change made on one thread is seen by logging calls on other threads.
     */
    @Volatile
    var debugEnabled: Boolean = false

    fun setDebugMode(
        context: Context,
        enabled: Boolean
    ) {

        // When the build is not debuggable, enabled=true still gives a final state of false.
        val isDebuggableBuild =
            (context.applicationInfo.flags and
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0

        val finalState =
            enabled && isDebuggableBuild

        // Prevent duplicate logs
        if (debugEnabled == finalState) return

        debugEnabled = finalState

        if (finalState) {

            // Falls back to "Unknown" when there is no WebView package or the lookup throws.
            val webViewVersion = try {

                WebViewCompat
                    .getCurrentWebViewPackage(context)
                    ?.versionName ?: "Unknown"

            } catch (e: Exception) {

                "Unknown"
            }

            Log.i(
                "AppnextSDK-Inspector",
                """
                I/AppnextSDK-Inspector:
                ================================================
                Appnext SDK Debug Mode Enabled
                SDK Version: 3.0.0.16
                Package: ${context.packageName}
                Android: ${Build.VERSION.SDK_INT}
                WebView: $webViewVersion
                ================================================
                """.trimIndent() + "\n"
            )
        }
    }

    fun logInspector(message: String) {

        if (!debugEnabled) return

        Log.i("AppnextSDK-Inspector", message)
    }

    fun logAdLoad(
        adUnit: String,
        placementId: String,
        data: String
    ) {

        // Writes three separate lines, and each one goes through the flag check in logInspector.
        logInspector("[AD_LOAD] adUnit=$adUnit")

        logInspector("[AD_LOAD] placementId=$placementId")

        logInspector("[AD_LOAD] $data")
    }
}
