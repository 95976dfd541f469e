/*
 * WebView client that logs a crash of the renderer process and reports that crash as handled.
 */
package app.webview;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.debug.AppLogger;

public final class RenderGoneWebViewClient extends WebViewClient {
 public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
  AppLogger.debug("ERROR", "onRenderProcessGone hidden start webview");
  // Returning true tells Android the app handled the lost renderer, so the app process is not
  // killed.
  return true;
 }
}
