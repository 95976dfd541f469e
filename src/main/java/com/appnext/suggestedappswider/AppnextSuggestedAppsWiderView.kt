/*
 * Loads a placement's offers through AdFilterRegistry with the app's AdCallbacks wrapped, so that
 * load success also starts LoadWebViewCoroutine on the main thread while every other event passes
 * straight through. loadWebView replaces any earlier page with a full-size AdWebView for this
 * view's placement, and closeAd tears it down. getECPM asks the registry for the placement's best
 * app and converts it for the app. Failures are reported on background coroutines rather than
 * thrown to the app.
 */
package com.appnext.suggestedappswider

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.Keep
import ad.suggestedapps.AdRequestModel
import ad.suggestedapps.EcpmDataContainer
import ad.suggestedapps.LoadWebViewCoroutine
import ad.suggestedapps.ReportInitErrorCoroutine
import ad.suggestedapps.ReportLoadErrorCoroutine
import app.ads2.InterstitialExitInterface
import app.ecpm.EcpmConverter
import app.filter.AdFilterRegistry
import app.lambda.SessionKey
import app.lambda.SuggestedAppsWiderType
import app.listener.LightAppListener
import app.webview.AdWebView
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.domain.model.LightApp
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The suggested apps wider view: loads its placement and shows the apps in an ad page whose events
 * reach the app's callbacks. It is its own InterstitialExitInterface: closeAd takes the page away.
 */
@Keep
class AppnextSuggestedAppsWiderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), InterstitialExitInterface {

    companion object {
        /** The placement of the last load; with SessionKey.value it names the load's gate. */
        @JvmStatic
        var placementId: String = ""
    }

    override var closeOnBack: Boolean = false
    /**
     * Replaced on each loadWebView and cleared by closeAd; only this class sets it.
     */
    internal var adWebView: AdWebView? = null
        private set
    private var callbacks: AdCallbacks? = null
    /** The placement of this view's own load, which its page shows. */
    private var loadedPlacementId: String = ""
    /**
     * Uses the main dispatcher because the page work touches views; SupervisorJob keeps one failed
     * launch from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun load(placementId: String, callbacks: AdCallbacks) {
        try {
            // Every wider view's load overwrites the shared placement, so it names the most recent
            // load; loadedPlacementId keeps this view's own.
            AppnextSuggestedAppsWiderView.placementId = placementId
            loadedPlacementId = placementId
            // A new random key on every call, so each load, even of the same placement, gets a
            // fresh key.
            SessionKey.value = UUID.randomUUID().toString()
            this.callbacks = callbacks
            val sdk = AppnextSDK.getInstance()
            // Loading works without an explicit initialize call by the app.
            if (!sdk.isInitialized()) sdk.initialize(context.applicationContext)
            val model = AdRequestModel(placementId, SuggestedAppsWiderType.INSTANCE)
            // The object delegates to the app's callbacks with Kotlin's by, so view events go
            // straight through; only load success gains the page step.
            AdFilterRegistry.getInstance().loadAds(
                context.applicationContext, model.placementId, "", object : AdCallbacks by callbacks {
                    override fun onAdsLoadedSuccessfully() {
                        try {
                            // The app hears of success before the page starts; if its callback
                            // throws, the page is not started and the throw is reported as a load
                            // error.
                            callbacks.onAdsLoadedSuccessfully()
                            // The launch runs after this callback returns. The view is passed
                            // twice, once as the view and once as the InterstitialExitInterface.
                            scope.launch { LoadWebViewCoroutine(this@AppnextSuggestedAppsWiderView, this@AppnextSuggestedAppsWiderView).load() }
                        } catch (t: Throwable) {
                            reportLoadError(t)
                        }
                    }

                    override fun onAdsLoadedError(error: AppnextError) = callbacks.onAdsLoadedError(error)
                }, model.adUnitType, null, model.categories ?: "", model.specificCategories ?: "",
                    model.searchByPackage ?: "", model.searchKeyword
            )
        } catch (t: Throwable) {
            // Anything thrown while starting the load, including by initialize or the registry,
            // goes to a background report; the app's callbacks are not told.
            reportLoadError(t)
        }
    }

    private fun reportLoadError(t: Throwable) {
        // Launched and not awaited, so the caller never blocks on the report.
        GlobalScope.launch(Dispatchers.IO) { ReportLoadErrorCoroutine(t).report() }
    }

    fun loadWebView(config: InterstitialExitInterface) {
        // Does nothing until load has stored callbacks, which the page needs to deliver its
        // events.
        val callbacks = callbacks ?: return
        try {
            // Destroying and removing the old page first keeps at most one AdWebView in this
            // frame, so a second load replaces the page instead of stacking another.
            adWebView?.destroy()
            removeAllViews()
            adWebView = AdWebView(context, callbacks, null, null, null).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                setAdUnitType(SuggestedAppsWiderType.INSTANCE)
                // The unit id is held as a string and must parse as an integer; if it does not,
                // toInt throws and the failure is reported as an init error.
                setAdUnitId(SuggestedAppsWiderType.INSTANCE.adUnitId.toInt())
                // Uses this view's own placement, not the shared companion value that another
                // view's load may have changed.
                setPlacementId(loadedPlacementId)
            }
            addView(adWebView)
            adWebView?.show()
        } catch (t: Throwable) {
            // Page set-up failures are reported separately from load failures and do not reach
            // onViewError from here.
            GlobalScope.launch(Dispatchers.IO) { ReportInitErrorCoroutine(t).report() }
        }
    }

    /** Hands the best app's eCPM to [onLoaded] as a data container, or null when there is none. */
    fun getECPM(placementId: String, onLoaded: (AppnextSuggestedAppsWiderDataContainer?) -> Unit) {
        val sdk = AppnextSDK.getInstance()
        if (!sdk.isInitialized()) sdk.initialize(context.applicationContext)
        // Leaves the shared placementId, SessionKey and stored callbacks untouched, so an eCPM
        // request does not change what the shown page refers to.
        AdFilterRegistry.getInstance().loadEcpm(
            context.applicationContext, placementId, SuggestedAppsWiderType.INSTANCE, object : LightAppListener {
                // The LightApp is converted to an ECPM first, then wrapped for the app.
                override fun onLightAppLoaded(app: LightApp) = onLoaded(EcpmDataContainer(EcpmConverter.convert(app)))

                // Every error becomes null, so the app learns that there is no value but not why.
                override fun onLoadError(error: AppnextError) = onLoaded(null)
            })
    }

    override fun closeAd(userCloseAdIntent: Boolean) {
        // View.post runs the teardown on the UI thread, so the call works from any thread;
        // userCloseAdIntent changes nothing here.
        post {
            adWebView?.destroy()
            adWebView = null
            removeAllViews()
        }
    }
}
