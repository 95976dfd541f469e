/*
 * Declares the events a rewarded ad reports to the app while it is on screen, including the
 * reward.
 */
package com.appnext.adunits.rewardedads

import androidx.annotation.Keep

import com.appnext.core.AppnextError

/**
 * Display-time events; onAdRewarded tells that the user watched to the end.
 */
@Keep
interface RewardedAdCallbacks {

    fun onAdShown()

    fun onAdClosed()

    fun onAdClicked(packageName: String)

    fun onAdError(error: AppnextError)

    fun onAdRewarded()
}
