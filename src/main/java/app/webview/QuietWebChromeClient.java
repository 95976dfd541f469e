/*
 * Chrome client whose handling of WebView console messages depends on DebugFlag.
 */
package app.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.debug.DebugFlag;

public final class QuietWebChromeClient extends WebChromeClient {
   public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      // Returns true while debugging is off, marking each message as handled so it is not logged.
      return !DebugFlag.debugEnabled;
   }
}
