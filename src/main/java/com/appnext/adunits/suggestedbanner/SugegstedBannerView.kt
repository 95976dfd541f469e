/*
 * Configures CustomBannerView as the suggested banner and passes readiness and eCPM results to
 * separate listener classes.
 */
package com.appnext.adunits.suggestedbanner

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import ad.banner.CustomBannerView
import ad.banner.EcpmLoadListener
import ad.banner.PostInitRunnable
import ad.banner.SuggestedBannerDetachListener
import app.banner.ReadyListener
import app.listener.LightAppListener
import com.appnext.adunits.banner.BannerSize

/**
 * The suggested banner (SUGGESTED_BANNER); leaving its window recycles it.
 */
@Keep
class SugegstedBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomBannerView(context, attrs) {

    init {
        // Set in init, before the listener is added, so the size is in place from construction.
        bannerSize = BannerSize.SUGGESTED_BANNER
        viewTreeObserver.addOnWindowAttachListener(SuggestedBannerDetachListener(this))
    }

    override fun readyListener(): ReadyListener = PostInitRunnable(this)

    override fun ecpmListener(): LightAppListener = EcpmLoadListener(this)
}
