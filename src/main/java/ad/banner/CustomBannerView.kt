/*
 * Base of the banner views. loadAd asks the shared AdFilter for the placement's offers and, only
 * after they load, registers the subclass's ready listener with the SDK. getECPM asks the same
 * filter for the best app and hands the answer to the subclass's eCPM listener. initCustomWebView
 * builds the page in a coroutine on the main thread, and loadWebView replaces any earlier
 * AdWebView with one sized to the banner. recycle cancels that work and drops the web view, so the
 * banner can start over from an empty layout.
 */
package ad.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.banner.BannerRecycler
import app.banner.ReadyListener
import app.filter.AdFilterRegistry
import app.listener.LightAppListener
import app.webview.AdWebView
import com.appnext.adunits.banner.BannerSize
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.OnECPMLoaded
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The banner view both banners share: it loads its placement for its size's ad unit type and,
 * once the SDK is ready, shows the apps in an AdWebView of the size's width and height.
 */
abstract class CustomBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), BannerRecycler {
    var placementId: String = ""
    var bannerSize: BannerSize = BannerSize.SMALL_BANNER
    var callbacks: AdCallbacks? = null
        private set
    var onECPMLoaded: OnECPMLoaded? = null
        private set
    internal var adWebView: AdWebView? = null
        private set
    /**
     * Runs coroutines on the UI thread. The SupervisorJob keeps one failing coroutine from
     * cancelling the others, and recycle cancels the children while the scope itself stays usable.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** What tells this banner that the SDK is ready, and what hears its eCPM answer. */
    protected abstract fun readyListener(): ReadyListener

    protected abstract fun ecpmListener(): LightAppListener

    fun loadAd(callbacks: AdCallbacks) {
        this.callbacks = callbacks
        val sdk = AppnextSDK.getInstance()
        if (!sdk.isInitialized()) sdk.initialize(context.applicationContext)
        val model = BannerAdRequestModel(placementId, bannerSize.adUnitType, "", "", "", "")
        AdFilterRegistry.getInstance().loadAds(
            context.applicationContext, model.placementId, "", object : AdCallbacks by callbacks {
                override fun onAdsLoadedSuccessfully() {
                    callbacks.onAdsLoadedSuccessfully()
                    sdk.addReadyListener(readyListener())
                }

                override fun onAdsLoadedError(error: AppnextError) = callbacks.onAdsLoadedError(error)
            }, model.adUnitType, null, model.categories ?: "", model.specificCategories ?: "",
                model.searchByPackage, model.searchKeyword
        )
    }

    fun getECPM(onECPMLoaded: OnECPMLoaded) {
        this.onECPMLoaded = onECPMLoaded
        val sdk = AppnextSDK.getInstance()
        if (!sdk.isInitialized()) sdk.initialize(context.applicationContext)
        AdFilterRegistry.getInstance().loadEcpm(context.applicationContext, placementId, bannerSize.adUnitType, ecpmListener())
    }

    fun initCustomWebView(callbacks: AdCallbacks?) {
        callbacks ?: return
        scope.launch { WebViewInitCoroutine(placementId, this@CustomBannerView, callbacks).load() }
    }

    fun loadWebView(callbacks: AdCallbacks) {
        // The old view is destroyed and removed first, so this layout holds at most one AdWebView.
        adWebView?.destroy()
        removeAllViews()
        adWebView = AdWebView(context, callbacks, null, null, null).apply {
            layoutParams = LayoutParams(bannerSize.width, bannerSize.height)
            setAdUnitType(bannerSize.adUnitType)
            setAdUnitId(bannerSize.adUnitType.adUnitId.toInt())
            setPlacementId(placementId)
        }
        addView(adWebView)
        adWebView?.show()
    }

    override fun recycle() {
        // Uses cancelChildren rather than cancel, so initCustomWebView can launch again after a
        // recycle.
        scope.coroutineContext.cancelChildren()
        adWebView?.destroy()
        adWebView = null
        removeAllViews()
    }
}
