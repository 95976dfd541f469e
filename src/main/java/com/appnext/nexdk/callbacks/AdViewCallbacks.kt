/*
 * Reports what happens on a shown ad page; the page's error text arrives here already mapped to an
 * AppnextError constant.
 */
package com.appnext.nexdk.callbacks

import androidx.annotation.Keep
import com.appnext.core.AppnextError

/**
 * Events of a shown ad view.
 */
@Keep
interface AdViewCallbacks {

    fun onAdClicked(packageName: String)

    fun onViewLoadedSuccessfully()

    fun onAdImpressionReceived(packageName: String)

    fun onViewError(error: AppnextError)
}
