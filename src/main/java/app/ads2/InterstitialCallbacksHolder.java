/*
 * Static slot for one InterstitialAdCallbacks shared across the app, null until assigned.
 */
package app.ads2;

import com.appnext.adunits.interstitial.InterstitialAdCallbacks;

public abstract class InterstitialCallbacksHolder {
 public static InterstitialAdCallbacks interstitialCallbacks;
}
