/*
 * When readiness is signalled, posts creation of the banner's custom web view to the view's UI
 * thread, using the view's own callbacks.
 */
package ad.banner

import app.banner.ReadyListener
import com.appnext.adunits.suggestedbanner.SugegstedBannerView

class PostInitRunnable(
    view: SugegstedBannerView,
) : ReadyListener {

    private val bannerView: CustomBannerView = view

    private fun initCustomWebViewOnUiThread(view: CustomBannerView) {
        view.initCustomWebView(view.callbacks)
    }

    override fun onReady() {
        bannerView.post { initCustomWebViewOnUiThread(bannerView) }
    }
}
