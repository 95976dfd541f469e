/*
 * Exposes one ECPM; getECPM on the wider view hands an implementation of this to its callback.
 */
package com.appnext.suggestedappswider

import androidx.annotation.Keep
import com.appnext.core.ECPM

/** What an app gets back from the wider view's eCPM request. */
@Keep
interface AppnextSuggestedAppsWiderDataContainer {
    fun getEcpm(): ECPM
}
