/*
 * Decides, for each navigation in the hidden click-through view, whether the view loads the URL
 * itself or the SDK handles it. Both shouldOverrideUrlLoading variants route to follow(): the
 * request-based one for newer API levels and the string one for older ones. Returning true keeps
 * the view from loading the URL, and returning false lets it load.
 */
package app.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.debug.AppLogger

/**
 * Follows a clicked app's URL through its redirects: a store URL (market:, or the Play store's
 * https page) ends the chain and is opened; https pages are followed and remembered for the
 * timeout; any other scheme is neither followed nor opened.
 */
class ClickWebViewClient(private val adWebView: AdWebView) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        follow(view, request.url.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = follow(view, url)

    private fun follow(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        // Lowercased so that "HTTPS" or "Market" still match; a URL without a scheme falls through
        // to the last branch.
        val scheme = uri.scheme?.lowercase()
        AppLogger.info("CLICK", "redirect -> $url")
        return when {
            scheme == "market" || (scheme == "https" && uri.host == "play.google.com") -> {
                // Cancelled first, so the timer's browser fallback does not also fire after the
                // store has opened.
                adWebView.timeoutTimer?.cancel()
                view.stopLoading()
                try {
                    view.context.startActivity(
                        Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                    // When no app can handle the intent, the chain still ends and nothing else is
                    // opened.
                    AppLogger.error("CLICK", "no app for $url")
                }
                true
            }
            scheme == "https" -> {
                adWebView.url = url
                false
            }
            // Plain http pages load but are not recorded, so the timeout still falls back to the
            // last https URL.
            scheme == "http" -> false
            else -> true
        }
    }
}
