/*
 * Reacts to click events that arrive as Pair(Boolean, WebViewData) on a coroutine flow and points
 * the shared AdWebView at the clicked ad. When the flag is true, it copies the URL, campaign goal
 * and package name onto the view, installs a ClickWebViewClient, configures the view and loads the
 * URL. It then restarts the view's timeout timer using the SDK's configured timeout.
 */
package app.webview;

import android.util.Log;
import android.webkit.WebView;

import app.debug.AppLogger;
import app.debug.DebugInspector;

import com.appnext.nexdk.AppnextSDK;
import com.appnext.nexdk.domain.model.WebViewData;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ClickFlowCollector implements FlowCollector {
 public final AdWebView adWebView;

 public ClickFlowCollector(AdWebView adWebView) {
  this.adWebView = adWebView;
 }

 /**
  * Completes without suspending by returning Unit; a false flag changes nothing.
  */
 public final Object emit(Object value, Continuation continuation) {
  Pair pair = (Pair)value;
  AdWebView view = this.adWebView;
  if ((Boolean)pair.getFirst()) {
   WebViewData data = (WebViewData)pair.getSecond();
   view.url = data.getUrl();
   view.campaignGoal = data.getCampaignGoal();
   view.packageName = data.getPackageName();
   AppLogger.info("CustomWebView", "first url - " + this.adWebView.url);
   if (DebugInspector.INSTANCE.getDebugEnabled()) {
    Log.i("AppnextSDK-Inspector", "[CLICK] Ad clicked");
   }
   view = this.adWebView;
   WebView webView = view.webView;
   // With no WebView, no client is installed and no page loads, but configuration and the timer
   // still run.
   if (webView != null) {
    webView.setWebViewClient(new ClickWebViewClient(this.adWebView));
   }

   AdWebView.configureWebView(view, view.webView);
   webView = view.webView;
   if (webView != null) {
    webView.loadUrl(view.url);
   }

   // Start the timeout configured by the SDK for the click web view
   try {
    long configWebViewTimeout = AppnextSDK.Companion.getInstance().getSdkRepository$NexDK_release().getConfigSharedData()
      .getConfigWebViewTimeout();
    // The old timer is cancelled before it is replaced, because once overwritten it could no
    // longer be reached.
    if (view.timeoutTimer != null) {
     view.timeoutTimer.cancel();
    }
    view.timeoutTimer = new WebViewTimeoutTimer(configWebViewTimeout, view);
   } catch (Throwable e) {
    e.printStackTrace();
   }
  }

  return Unit.INSTANCE;
 }
}
