/*
 * Loads, prices and shows full-screen video ads for one placement through the Appnext SDK. The
 * setters store the placement, postback, category and package filters that loadAdsInternal and
 * getECPMInternal read at call time, so they must be set first. showAdInternal opens the ad
 * activity only when a stored timestamp shows a recent apps call, and it hands its callbacks over
 * through shared holders. eCPM requests park their listener in onECPMLoaded, which
 * EcpmCallbackBridge answers and then clears.
 */
package app.ads

import android.content.Context
import android.content.Intent
import app.lambda.FullScreenVideoUnitType
import app.debug.AppLogger
import app.filter.AdFilter
import app.filter.AdFilterRegistry
import app.listener.LightAppListener
import ads.rewarded.StringHolder
import app.prefs.CounterPreferences
import com.appnext.adunits.fullscreenads.FullScreenVideoCallbacks
import com.appnext.adunits.fullscreenads.FullScreenVideoLoadCallback
import com.appnext.adunits.rewardedads.RewardedAdActivity
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.OnECPMLoaded
import java.io.Serializable
import java.util.UUID

abstract class FullScreenAdLoader {
    private var placementId: String = ""
    private var postback: String = ""
    private var category: String = ""
    private var lockCat: String = ""
    private var sp: String = ""

    /**
     * Set by getECPMInternal and cleared by the bridge after one answer. A second request before
     * the first is answered replaces it, so only the latest listener hears back.
     */
    internal var onECPMLoaded: OnECPMLoaded? = null
    /**
     * One bridge per loader, reused for every eCPM lookup.
     */
    private var internalEcpmCallback: LightAppListener? = EcpmCallbackBridge(this)

    open fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    open fun setPostBack(postback: String) {
        this.postback = postback
    }

    open fun setCategories(category: String) {
        this.category = category
    }

    open fun setSpecificCategories(lockCat: String) {
        this.lockCat = lockCat
    }

    open fun setSearchByPackage(packageName: String) {
        sp = packageName
    }

    fun showAdInternal(
        context: Context,
        fullScreenVideoCallbacks: FullScreenVideoCallbacks
    ) {
        val adUnitType = FullScreenVideoUnitType
        val ad = NativeAdModel(placementId)
        val repository = AppnextSDK.getInstance().sdkRepository
        // The key combines placement id and unit type; with no stored entry it reads 0, so the
        // freshness check below fails. dataSource must be CounterPreferences or this cast
        // throws.
        val lastAppsCall = (repository.dataSource as CounterPreferences).preferences
            .getLong("lastAppsCall-${ad.placementId}${ad.adUnitType}", 0L)
        // Falls back to 10800000 ms when no cache time is stored for this unit type.
        val cacheTime = (repository.dataSource as CounterPreferences).preferences
            .getLong("cached_apps_time${ad.adUnitType}", 10800000L)

        // The ad only counts as loaded while the last apps call is younger than the cache time
        if (System.currentTimeMillis() - lastAppsCall >= cacheTime) {
            // Example with the default cache time: a call made 4,000,000 ms ago passes, while one
            // made 11,000,000 ms ago ends up here.
            fullScreenVideoCallbacks.onAdError(AppnextError.FULLSCREEN_NOT_LOADED)
            return
        }

        if (AdFilter.isPlacementValid(placementId)) {
            // The callbacks are kept in a shared holder rather than in the intent, and a later
            // show overwrites them.
            FullScreenCallbacksHolder.fullScreenCallbacks = fullScreenVideoCallbacks
            val token = UUID.randomUUID().toString()
            // The same random token goes into the intent below, so the stored value and the extra
            // can be matched.
            StringHolder.value = token

            val applicationContext = context.applicationContext
            val intent = Intent(applicationContext, RewardedAdActivity::class.java)
            intent.putExtra("extra_placement_id", placementId)
            intent.putExtra("extra_transaction_id", null as Serializable?)
            intent.putExtra("extra_ad_unit_type", adUnitType.toString())
            intent.putExtra("sdk_token", token)
            // Needed because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(intent)
        } else {
            fullScreenVideoCallbacks.onAdError(AppnextError.NO_ADS)
        }
    }

     @JvmOverloads
     internal fun loadAdsInternal(
         context: Context,
         callback: FullScreenVideoLoadCallback? = null,
         searchKeyWord: String = ""
     ) {
        try {
            // Each load starts a fresh log timeline, with loadAds as its first recorded event.
            AppLogger.resetTimeline()
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppLogger.error("NATIVE_ADS", "SDK not Initialized initializing")
                AppnextSDK.getInstance().initialize(context.applicationContext)
            }
            AppLogger.recordEvent("loadAds")
            // The bridge passes only load success or failure to the caller's callback, which may
            // be null.
            AdFilterRegistry.getInstance().loadAds(
                context.applicationContext,
                placementId,
                postback,
                FullScreenLoadBridge(callback),
                FullScreenVideoUnitType,
                null,
                category,
                lockCat,
                sp,
                searchKeyWord
            )
        } catch (e: Throwable) {}
    }

     @JvmOverloads
     internal fun getECPMInternal(context: Context, onECPMLoaded: OnECPMLoaded,
          searchKeyword: String = "") {
        try {
            // An empty placement id is answered at once and never reaches the registry or the
            // bridge.
            if (placementId.isEmpty())
                return onECPMLoaded.error(AppnextError.MISSING_PLACEMENT_ID)
            // Stored before the lookup starts, because the bridge reads it from this loader when
            // the result arrives.
            this.onECPMLoaded = onECPMLoaded
            AdFilterRegistry.getInstance().loadEcpm(
                context.applicationContext,
                placementId,
                FullScreenVideoUnitType,
                internalEcpmCallback,
                category,
                lockCat,
                sp,
                searchKeyword
            )
        } catch (e: Throwable) {}
    }
}
