/*
 * Adapts CustomBannerView into the standard banner. It registers a window-attach listener and
 * supplies the ready and eCPM listeners that the base class asks for.
 */
package com.appnext.adunits.banner

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import ad.banner.CustomBannerView
import app.banner.BannerDetachListener
import app.banner.ReadyListener
import app.ecpm.EcpmConverter
import app.listener.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.domain.model.LightApp

/**
 * A banner of one of the sizes SMALL_BANNER, LARGE_BANNER or MEDIUM_RECTANGLE; leaving its window
 * recycles it.
 */
@Keep
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomBannerView(context, attrs) {

    init {
        viewTreeObserver.addOnWindowAttachListener(BannerDetachListener(this))
    }

    override fun readyListener(): ReadyListener = object : ReadyListener {
        override fun onReady() {
            // Posted to the view's message queue, so the web view setup runs on the UI thread
            // after the current callback returns.
            post { initCustomWebView(callbacks) }
        }
    }

    override fun ecpmListener(): LightAppListener = object : LightAppListener {
        override fun onLightAppLoaded(app: LightApp) {
            try {
                // An exception while converting becomes INTERNAL_ERROR, and when no OnECPMLoaded
                // is set, both results are dropped.
                onECPMLoaded?.ecpm(EcpmConverter.convert(app))
            } catch (t: Throwable) {
                onECPMLoaded?.error(AppnextError.INTERNAL_ERROR)
            }
        }

        override fun onLoadError(error: AppnextError) {
            onECPMLoaded?.error(error)
        }
    }
}
