/*
 * Reports success or failure of Interstitial.loadAds to its optional listener.
 */
package com.appnext.adunits.interstitial

import androidx.annotation.Keep

import com.appnext.core.AppnextError

@Keep
interface InterstitialLoadCallback {

    fun onInterstitialLoaded()

    fun onInterstitialLoadError(error: AppnextError)
}
