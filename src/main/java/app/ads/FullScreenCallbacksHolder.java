/*
 * Static slot for one FullScreenVideoCallbacks shared across the app, null until assigned.
 */
package app.ads;

import com.appnext.adunits.fullscreenads.FullScreenVideoCallbacks;

public abstract class FullScreenCallbacksHolder {
 public static FullScreenVideoCallbacks fullScreenCallbacks;
}
