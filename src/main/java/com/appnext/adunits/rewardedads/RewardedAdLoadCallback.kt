/*
 * Declares the two outcomes the app hears back from a rewarded ad load.
 */
package com.appnext.adunits.rewardedads

import androidx.annotation.Keep

import com.appnext.core.AppnextError

/**
 * Load outcome: either the rewarded ad loaded or an error says why it did not.
 */
@Keep
interface RewardedAdLoadCallback {

    fun onRewardedAdLoaded()

    fun onRewardedAdLoadError(error: AppnextError)
}
