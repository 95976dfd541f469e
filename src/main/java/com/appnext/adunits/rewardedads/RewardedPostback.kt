/*
 * Carries the app's transaction id for a reward postback, and is Serializable so it can travel in
 * an intent extra.
 */
package com.appnext.adunits.rewardedads

import androidx.annotation.Keep
import java.io.Serializable

/**
 * What an app hands for its reward postback: its transaction id.
 */
@Keep
class RewardedPostback(val transactionId: String) : Serializable {
    override fun toString(): String = "RewardedPostback(transactionId=$transactionId)"
}
