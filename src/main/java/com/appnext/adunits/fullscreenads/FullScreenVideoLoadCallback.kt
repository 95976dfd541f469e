/*
 * Reports success or failure of FullScreenVideo.loadAds to its optional listener.
 */
package com.appnext.adunits.fullscreenads

import androidx.annotation.Keep

import com.appnext.core.AppnextError

@Keep
interface FullScreenVideoLoadCallback {

    fun onFullScreenVideoLoaded()

    fun onFullScreenVideoLoadError(error: AppnextError)
}
