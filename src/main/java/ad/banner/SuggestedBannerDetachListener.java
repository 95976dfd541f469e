/*
 * Recycles the held banner whenever the window it is attached to goes away; attaching to a window
 * does nothing.
 */
package ad.banner;

import android.view.ViewTreeObserver;

import app.debug.AppLogger;

import com.appnext.adunits.suggestedbanner.SugegstedBannerView;

public final class SuggestedBannerDetachListener implements ViewTreeObserver.OnWindowAttachListener {
 public final CustomBannerView banner;

 public SuggestedBannerDetachListener(SugegstedBannerView banner) {
  this.banner = banner;
 }

 public void onWindowAttached() {
 }

 public void onWindowDetached() {
  AppLogger.debug("TEST", "onWindowDetached recycler");
  // Runs on each detach event, so the banner is recycled once per detach.
  this.banner.recycle();
 }
}
