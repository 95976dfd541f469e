/*
 * Listener passed to Interstitial.showAd for shown, closed, clicked and error events.
 */
package com.appnext.adunits.interstitial

import androidx.annotation.Keep

import com.appnext.core.AppnextError

@Keep
interface InterstitialAdCallbacks {

    fun onAdShown()

    fun onAdClosed()

    fun onAdClicked(packageName: String)

    fun onAdError(error: AppnextError)
}
