package app.ads2

import ads.rewarded.StringHolder
import android.content.Context
import android.content.Intent
import app.debug.AppLogger
import app.filter.AdFilter
import app.filter.AdFilterRegistry
import app.lambda.InterstitialType
import app.listener.LightAppListener
import app.prefs.CounterPreferences
import com.appnext.adunits.interstitial.InterstitialAdActivity
import com.appnext.adunits.interstitial.InterstitialAdCallbacks
import com.appnext.adunits.interstitial.InterstitialLoadCallback
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.OnECPMLoaded
import java.util.UUID

/**
 * Public interstitial ad unit API responsible for loading ads, fetching ECPM data,
 * and showing the interstitial activity.
 *
 */

abstract  class AdLoaderBase {
    /**
     * The filters default to empty strings and are passed as they are to both the load and the
     * ECPM requests.
     */
    private var placementId: String = ""
    private var postback: String = ""
    private var category: String = ""
    private var lockCat: String = ""
    private var sp: String = ""
    private var internalEcpmCallback: LightAppListener? = null
    /**
     * Set by each getECPMInternal call and cleared by InternalEcpmCallback after a result. A
     * second call before that replaces the first listener.
     */
    internal var onECPMLoaded: OnECPMLoaded? = null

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


    /**
     * One adapter serves every ECPM request for the lifetime of this loader.
     */
    init {
        internalEcpmCallback = InternalEcpmCallback(this)
    }

    /**
     * Shows the interstitial ad if the cached apps of the placement are still fresh
     * and the placement has ads.
     *
     * @param context context to launch [InterstitialAdActivity]
     * @param interstitialAdCallbacks callbacks for ad lifecycle events
     */
    fun showAdInternal(context: Context, interstitialAdCallbacks: InterstitialAdCallbacks) {
        val data = NativeAdModel(placementId)
        val repository = AppnextSDK.getInstance().sdkRepository
        // The key joins the placement id with the unit type. The default of 0 makes a placement
        // that was never loaded count as stale.
        val lastAppsCall = (repository.dataSource as CounterPreferences).preferences
            .getLong("lastAppsCall-${data.getPlacementId()}${data.getAdUnitType()}", 0L)
        // Defaults to 10800000 ms, which is three hours. For example, a call two hours ago passes
        // and one four hours ago fails.
        val cachedAppsTime = (repository.dataSource as CounterPreferences).preferences
            .getLong("cached_apps_time${data.getAdUnitType()}", 10800000L)
        // The ads count as loaded while the last apps call is younger than the cache time
        val isCacheValid = System.currentTimeMillis() - lastAppsCall < cachedAppsTime
        if (!isCacheValid) {
            interstitialAdCallbacks.onAdError(AppnextError.INTERSTITIAL_NOT_LOADED)
            return
        }

        // Freshness is checked first, so a stale cache reports INTERSTITIAL_NOT_LOADED rather than
        // NO_ADS.
        if (!AdFilter.isPlacementValid(placementId)) {
            interstitialAdCallbacks.onAdError(AppnextError.NO_ADS)
            return
        }
        // The activity is started by intent, so its callbacks are handed over through a holder.
        InterstitialCallbacksHolder.interstitialCallbacks = interstitialAdCallbacks

        // A new token is made for each show. The same value is kept in StringHolder and sent as
        // sdk_token.
        val token = UUID.randomUUID().toString()
        StringHolder.value = token
        val intent = Intent(context.applicationContext, InterstitialAdActivity::class.java).apply {
            putExtra("extra_placement_id", placementId)
            putExtra("sdk_token", token)
            // Needed because the activity is started from the application context, which has no
            // task of its own.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)


        }
        context.applicationContext.startActivity(intent)
    }

    /**
     * Loads interstitial ads for the configured placement.
     *
     * @param context application context
     * @param callback optional loading callback to receive success/error
     * @param searchKeyWord optional keyword used to refine ad selection
     */
    @JvmOverloads
    internal fun loadAdsInternal(
        context: Context,
        callback: InterstitialLoadCallback? = null,
        searchKeyWord: String = ""
    ) {
        try {
            // The timeline restarts with every load.
            AppLogger.resetTimeline()
            // Initializes on demand with the application context when the SDK is not ready yet.
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppLogger.error("NATIVE_ADS", "SDK not Initialized initializing")
                AppnextSDK.getInstance().initialize(context.applicationContext)
            }
            AppLogger.recordEvent("loadAds")
            // Anything thrown here is swallowed, and no callback hears of it.
            AdFilterRegistry.getInstance().loadAds(
                context.applicationContext,
                placementId,
                postback,
                LoadCallbackAdapter(callback),
                InterstitialType.INSTANCE,
                null,
                category = category,
                lockedCategory = lockCat,
                searchByPackage = sp,
                searchKeyWord = searchKeyWord
            )
        } catch (_: Throwable) {

        }
    }


    /**
     * Loads ECPM data for the configured placement.
     *
     * @param context application context
     * @param onECPMLoaded callback invoked with ECPM or error
     * @param searchKeyword optional keyword refining ad selection
     */
    @JvmOverloads
    internal fun getECPMInternal(
        context: Context,
        onECPMLoaded: OnECPMLoaded,
        searchKeyword: String = ""
    ) {
        try {
            if (placementId.isEmpty()) return onECPMLoaded.error(AppnextError.MISSING_PLACEMENT_ID)
            // Stored before the request starts, so InternalEcpmCallback can reach it when the
            // result arrives.
            this.onECPMLoaded = onECPMLoaded

            AdFilterRegistry.getInstance().loadEcpm(
                context.applicationContext,
                placementId,
                InterstitialType.INSTANCE,
                internalEcpmCallback,
                category = category,
                lockedCategory = lockCat,
                searchByPackage = sp,
                searchKeyWord = searchKeyword
            )
        } catch (_: Throwable) {

        }
    }


}
