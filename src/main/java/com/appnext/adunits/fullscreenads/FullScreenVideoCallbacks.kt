/*
 * Events reported to the listener given to FullScreenVideo.showAd: shown, closed, clicked, error
 * and video end.
 */
package com.appnext.adunits.fullscreenads

import androidx.annotation.Keep

import com.appnext.core.AppnextError

@Keep
interface FullScreenVideoCallbacks {

    fun onAdShown()

    fun onAdClosed()

    fun onAdClicked(packageName: String)

    fun onAdError(error: AppnextError)

    fun onVideoEnded()
}
