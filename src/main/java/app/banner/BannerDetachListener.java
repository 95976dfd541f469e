/*
 * Recycles the held banner view when its window is detached; attaching to a window is ignored.
 */
package app.banner;

import android.view.ViewTreeObserver;

import app.debug.AppLogger;

import com.appnext.adunits.banner.BannerView;

public final class BannerDetachListener implements ViewTreeObserver.OnWindowAttachListener {
 public final BannerRecycler bannerView;

 public BannerDetachListener(BannerView bannerView) {
  this.bannerView = bannerView;
 }

 public void onWindowAttached() {}

 /**
  * Runs on each detach event, so the banner is recycled once per detach.
  */
 public void onWindowDetached() {
  AppLogger.debug("TEST", "onWindowDetached recycler");
  this.bannerView.recycle();
 }

}
