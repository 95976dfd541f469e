package com.appnext.adunits.rewardedads

import androidx.annotation.Keep
import java.io.Serializable

/**
 * What an app hands for its reward postback: its transaction id and its own postback text.
 */
@Keep
class RewardedPostback(val transactionId: String, val postbackParams: String = "") : Serializable {
    override fun toString(): String = "RewardedPostback(transactionId=$transactionId, postbackParams=$postbackParams)"
}
