/*
 * Receives the answer to an eCPM request: either the values as an ECPM, or the error that
 * prevented them.
 */
package com.appnext.nexdk.callbacks

import androidx.annotation.Keep
import com.appnext.core.AppnextError
import com.appnext.core.ECPM

/**
 * The answer to an eCPM request: the placement's best eCPM, or why there is none.
 */
@Keep
interface OnECPMLoaded {

    fun ecpm(ecpm: ECPM)

    fun error(error: AppnextError)
}
