/*
 * One object receives the load outcome and, afterwards, the shown view's events.
 */
package com.appnext.nexdk.callbacks

import androidx.annotation.Keep
import app.listener.AdsLoadErrorListener

/**
 * Load events together with the view events.
 */
@Keep
interface AdCallbacks : AdViewCallbacks, AdsLoadErrorListener {

    fun onAdsLoadedSuccessfully()
}
