/*
 * Collects the request options for a rewarded placement and drives its three calls: loading
 * offers, showing them in RewardedAdActivity, and fetching an eCPM. The setters only store values,
 * and each later call reads them, so options set after a call do not affect that call. Showing
 * hands the callbacks to the activity through RewardedCallbacksHolder and guards the launch with a
 * fresh one-time token in StringHolder. Anything thrown while loading or requesting an eCPM is
 * caught and dropped.
 */
package com.appnext.adunits.rewardedads

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import ads.rewarded.EcpmCallbackAdapter
import ads.rewarded.LoadCallbackAdapter
import ads.rewarded.NativeAdModel
import ads.rewarded.RewardedCallbacksHolder
import ads.rewarded.RewardedEcpmHost
import ads.rewarded.StringHolder
import app.debug.AppLogger
import app.filter.AdFilter
import app.filter.AdFilterRegistry
import app.lambda.RewardedUnitType
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.OnECPMLoaded
import java.util.UUID

/**
 * The rewarded ad unit: the surface of Interstitial and FullScreenVideo, plus the reward postback
 * that travels with its request.
 */
@Keep
class RewardedAd(private var placementId: String) : RewardedEcpmHost {
    /**
     * Empty strings mean the option was never set, and they are passed on as they are.
     */
    private var postback: String = ""
    private var category: String = ""
    private var lockCat: String = ""
    private var sp: String = ""
    private var rewardedPostback: RewardedPostback? = null
    /**
     * Set by getECPM and cleared by clearECPMCallback; only this class can assign it.
     */
    override var onECPMLoaded: OnECPMLoaded? = null
        private set
    /**
     * Built with this host, so a result reaches whatever onECPMLoaded holds when that result
     * arrives.
     */
    private val ecpmCallback = EcpmCallbackAdapter(this)

    fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    fun setPostBack(postback: String) {
        this.postback = postback
    }

    fun setCategories(category: String) {
        this.category = category
    }

    fun setSpecificCategories(lockCat: String) {
        this.lockCat = lockCat
    }

    fun setSearchByPackage(packageName: String) {
        sp = packageName
    }

    fun setRewardedPostback(rewardedPostback: RewardedPostback?) {
        this.rewardedPostback = rewardedPostback
    }

    override fun clearECPMCallback() {
        onECPMLoaded = null
    }

    @JvmOverloads
    fun loadAds(context: Context, listener: RewardedAdLoadCallback? = null, searchKeyWord: String = "") {
        try {
            AppLogger.resetTimeline()
            // Initializes the SDK with the application context on first use, so a load can be the
            // first SDK call.
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppnextSDK.getInstance().initialize(context.applicationContext)
            }
            // Passes every option in a fixed order; the listener is wrapped by LoadCallbackAdapter
            // even when it is null.
            AdFilterRegistry.getInstance().loadAds(
                context.applicationContext, placementId, postback, LoadCallbackAdapter(listener),
                RewardedUnitType, rewardedPostback,
                category, lockCat, sp, searchKeyWord
            )
        } catch (_: Throwable) {
        }
    }

    /** Opens the ad when the placement's apps are still fresh and some are left to show. */
    fun showAd(context: Context, rewardedAdCallbacks: RewardedAdCallbacks) {
        // Without cached apps for this placement the answer is REWARDED_NOT_LOADED. With cached
        // apps but an invalid placement, the answer is NO_ADS.
        if (!AppnextSDK.getInstance().sdkRepository.hasCachedApps(NativeAdModel(placementId, RewardedUnitType))) {
            rewardedAdCallbacks.onAdError(AppnextError.REWARDED_NOT_LOADED)
            return
        }
        if (!AdFilter.isPlacementValid(placementId)) {
            rewardedAdCallbacks.onAdError(AppnextError.NO_ADS)
            return
        }
        // The activity takes these callbacks from the holder and then clears it, so each show
        // hands over its own set.
        RewardedCallbacksHolder.rewardedCallbacks = rewardedAdCallbacks
        // Each show creates a new random token. The activity accepts only an intent that carries
        // the value now in StringHolder, and it clears that value once it has used it.
        val token = UUID.randomUUID().toString()
        StringHolder.value = token
        // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application context, not an
        // activity. The postback travels as a Serializable extra and may be null.
        val intent = Intent(context.applicationContext, RewardedAdActivity::class.java)
            .putExtra("extra_placement_id", placementId)
            .putExtra("extra_transaction_id", rewardedPostback)
            .putExtra("extra_ad_unit_type", RewardedUnitType.toString())
            .putExtra("sdk_token", token)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.applicationContext.startActivity(intent)
    }

    @JvmOverloads
    fun getECPM(context: Context, onECPMLoaded: OnECPMLoaded, searchKeyword: String = "") {
        try {
            // An empty placement fails at once with MISSING_PLACEMENT_ID, before any listener is
            // stored.
            if (placementId.isEmpty()) return onECPMLoaded.error(AppnextError.MISSING_PLACEMENT_ID)
            // Stored before the request so that a result coming through ecpmCallback can find it;
            // a later getECPM call replaces it.
            this.onECPMLoaded = onECPMLoaded
            AdFilterRegistry.getInstance().loadEcpm(
                context.applicationContext, placementId, RewardedUnitType, ecpmCallback,
                category, lockCat, sp, searchKeyword
            )
        } catch (_: Throwable) {
        }
    }
}
