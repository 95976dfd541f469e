/*
 * Loads a placement's offers on an IO scope and reports the result on the main thread. loadAds and
 * loadEcpm both go through fetch. fetch builds the request model, asks SdkRepository for apps,
 * saves an answer that came from the network and passes the JSON to filterApps. filterApps drops
 * installed apps and records the rest in a shared map that isPlacementValid and appsFor read. Any
 * throwable in fetch becomes null, which callers report as NO_ADS.
 */
package app.filter

import android.content.Context
import app.ads2.NativeAdModel
import app.debug.DebugInspector
import app.json.JsonParser
import app.lambda.AdUnitType
import app.lambda.RewardedUnitType
import app.listener.LightAppListener
import com.appnext.adunits.rewardedads.RewardedPostback
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.domain.model.NativeAdsCache
import com.appnext.nexdk.domain.model.NativeAppCacheResponse
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads a placement's offers through SdkRepository, keeps a fresh answer, drops the apps that are
 * installed on the device and tells the caller on the main thread.
 */
class AdFilter {
    /**
     * IO dispatcher for the network and JSON work; the SupervisorJob keeps one failed load from
     * cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun loadAds(
        context: Context,
        placementId: String,
        postback: String,
        callbacks: AdCallbacks?,
        adUnitType: AdUnitType,
        rewardedPostback: RewardedPostback?,
        category: String = "",
        lockedCategory: String = "",
        searchByPackage: String = "",
        searchKeyWord: String = ""
    ) {
        scope.launch {
            val apps = fetch(context, placementId, postback, adUnitType, rewardedPostback,
                category, lockedCategory, searchByPackage, searchKeyWord)
            // Switches to the main thread for callbacks. A failed fetch (null) and a list where
            // every app is installed (empty) both give NO_ADS.
            withContext(Dispatchers.Main) {
                if (apps.isNullOrEmpty()) callbacks?.onAdsLoadedError(AppnextError.NO_ADS)
                else callbacks?.onAdsLoadedSuccessfully()
            }
        }
    }

    /** Finds the placement's app with the best eCPM. */
    fun loadEcpm(
        context: Context,
        placementId: String,
        adUnitType: AdUnitType,
        listener: LightAppListener?,
        category: String = "",
        lockedCategory: String = "",
        searchByPackage: String = "",
        searchKeyWord: String = ""
    ) {
        scope.launch {
            // maxByOrNull picks the highest ecpm: apps with ecpm 1, 3 and 2 give the one with 3.
            // On a tie the first such app wins, and an empty or failed fetch gives null.
            val best = fetch(context, placementId, null, adUnitType, null,
                category, lockedCategory, searchByPackage, searchKeyWord)?.maxByOrNull { it.ecpm }
            withContext(Dispatchers.Main) {
                if (best == null) listener?.onLoadError(AppnextError.NO_ADS)
                else listener?.onLightAppLoaded(best)
            }
        }
    }

    private suspend fun fetch(
        context: Context, placementId: String, postback: String?, adUnitType: AdUnitType,
        rewardedPostback: RewardedPostback?, category: String, lockedCategory: String,
        searchByPackage: String, searchKeyWord: String
    ): List<NativeAdsCache>? = try {
        // Only the rewarded unit gets the rewarded model, whose rewardedPostback BaseApi sends as
        // rewardsTransactionId. The check compares with RewardedUnitType, which is
        // RewardedType.INSTANCE.
        val ad = if (adUnitType == RewardedUnitType) ads.rewarded.NativeAdModel(placementId, adUnitType,
            category, lockedCategory, searchByPackage, searchKeyWord, rewardedPostback)
        else NativeAdModel(placementId, adUnitType, category, lockedCategory, searchByPackage, searchKeyWord)
        val repository = AppnextSDK.getInstance().sdkRepository
        val result = repository.loadApps(ad)
        val json = result.getSuccessObject()
        DebugInspector.logAdLoad(adUnitType.typeName(), placementId, json ?: "no offers")
        // Only a network answer is written to storage and to the response cache, so an answer read
        // from the cache is not written again.
        if (json != null && result.isFromNetwork) {
            repository.dataSource.saveNativeAppsForPlacement(adUnitType, placementId, json)
            repository.saveResponseCache(ad)
        }
        // Every load's postback is kept, whether its offers came from the network or the cache;
        // an eCPM request (no postback) leaves it alone.
        if (postback != null) repository.dataSource.adUnitPreferences.edit()
            .putString("postback$adUnitType$placementId", postback).apply()
        // Always passes remember as true, so an eCPM request also replaces the placement's list of
        // apps.
        json?.let { filterApps(context, adUnitType, placementId, it, true) }
    } catch (t: Throwable) {
        null
    }

    companion object {
        /**
         * Keyed by placement id only, so the latest remembered list for a placement replaces the
         * earlier one whatever its unit type.
         */
        private val placementApps = ConcurrentHashMap<String, List<NativeAdsCache>>()

        /**
         * The offers of an answer less the apps installed on this device; with remember set they
         * become the placement's apps for shows.
         */
        fun filterApps(
            context: Context, adUnitType: AdUnitType, placementId: String, apps: String, remember: Boolean
        ): List<NativeAdsCache> {
            // Text that cannot be parsed counts as no offers rather than an error, so the caller
            // gets an empty list.
            val offers = try {
                JsonParser().fromJson(apps, NativeAppCacheResponse::class.java).getApps()
            } catch (e: Exception) {
                emptyList()
            }
            val left = offers.filter { !isInstalled(context, it.packageName) }
            if (remember) placementApps[placementId] = left
            return left
        }

        /** True while the placement's last load left apps to show. */
        fun isPlacementValid(placementId: String): Boolean = !placementApps[placementId].isNullOrEmpty()

        /** The apps the placement's last load left. */
        fun appsFor(placementId: String): List<NativeAdsCache> = placementApps[placementId].orEmpty()

        /** True when the package is installed on this device. */
        fun isInstalled(context: Context, packageName: String?): Boolean = try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false; a null or empty name counts as not installed.
            !packageName.isNullOrEmpty() && context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: Exception) {
            false
        }
    }
}
