/*
 * Serves ad lists from a time-limited cache when the stored request parameters still match, and
 * otherwise fetches them through baseApi. For native clicks and impressions it finds the cached
 * app by banner id, puts the stored postback into that app's tracking URL, fires the URL in the
 * background, and may then open a store or browser link. Analytics, crash and BNS reports go out
 * as GET requests through AdminServiceApi, and BNS URLs can be deduplicated per sender. saveConfig
 * persists cache time and shared settings and also sets uniqueRequestEnabled in memory, which
 * later controls that deduplication.
 */
package app.repository

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.payload.buildPayload
import app.api.BaseApi
import app.data.DataSource
import app.debug.AppLogger
import app.debug.DebugInspector
import app.filter.AdFilter
import app.json.JsonParser
import app.lambda.AdUnitType
import app.lambda.NativeType
import app.model.AdDataSource
import app.network.AdminServiceApi
import app.network.HttpMethod
import app.network.NetworkConverter
import app.network.NetworkError
import app.network.NetworkSuccess
import app.setup.ContextSetup
import app.util.EcpmConverter
import app.web.WebAppInterface
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.SuggestAppsConfigResponse
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.SuggestedAppsConfigSharedData
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.UpdateInfo
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.NativeAdsCache
import com.appnext.nexdk.domain.model.NativeAppCacheResponse
import com.appnext.nexdk.domain.model.NativeAppResponse
import com.appnext.nexdk.domain.model.networkmodels.ErrorMessage
import com.appnext.nexdk.domain.model.networkmodels.Result
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Every read and write goes through dataSource and its preference stores, so separate instances
 * sharing one dataSource see the same cache. webAppInterface is accepted but never stored or used
 * here.
 */
class SdkRepository(
    private val context: Context,
    val dataSource: DataSource,
    webAppInterface: WebAppInterface,
    val baseApi: BaseApi
) {

    /**
     * This scope is used only to print stack traces off the calling thread. SupervisorJob keeps
     * one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val contextSetup = ContextSetup(context)

    /**
     * Set by loadApps to the last ad it was asked for. It is never cleared here.
     */
    var currentAd: AdDataSource? = null
    private val jsonParser = JsonParser()
    private var bnsEnabled = true
    /**
     * Starts false and changes only through saveConfig. Until a config is saved, URL caching calls
     * pass false and sendBns never stores a sent URL.
     */
    private var uniqueRequestEnabled = false
    /**
     * Makes setWebCache and clearWebCache run one at a time against dataSource.
     */
    private val webCacheLock = Any()

    /**
     * Guards the URL check and the URL store separately. Each call is atomic on its own, but
     * sendBns releases the lock between checking and storing.
     */
    private val urlCacheLock = Any()

    suspend fun fetchAppsFromNetwork(
        ad: AdDataSource, lastVisitedAppsCall: Long, cacheTime: Long
    ): Result<String> {
        AppLogger.debug("APPS DATA", "Getting data from network")
        AppLogger.recordEvent("before getGenData")
        AppLogger.recordEvent("before getOffers Api")
        AppLogger.info("fetch apps", "ad = $ad")


        // The try also covers the IO switch and the network call, so any throwable becomes a
        // NO_ADS error Result instead of reaching the caller.
        try {
            // The web cache entry for this ad, keyed "<placementId>_<adUnitId>", is dropped before
            // the fetch.
            clearWebCache(ad.placementId + "_" + ad.adUnitId)
            return withContext(Dispatchers.IO) {
                val resultObj = baseApi.getOffers(ad, lastVisitedAppsCall, cacheTime)

                // A server error is only logged here. The Result with its error object is still
                // returned unchanged so the caller can inspect it.
                if (resultObj.getErrorObject() != null) {
                    AppLogger.error(
                        "APPS", "server responded with error: ${resultObj.getErrorObject()!!.getErrorMessage()}"
                    )
                }

                return@withContext resultObj
            }
        } catch (t: Throwable) {
            AppLogger.recordEvent("getOffers Api crash ${t.message}")
            scope.launch { t.printStackTrace() }
            val result = Result<String>()
            result.setErrorObject(ErrorMessage(AppnextError.NO_ADS.getErrorMessage()))

            return result
        }
    }

    fun getResultFromCache(
        timeResponseReceived: Long, cacheThreshold: Long, ad: AdDataSource
    ): Result<String>? {
        // The cache is used only while the elapsed time is strictly below the threshold. Example:
        // saved 2 h ago (7,200,000 ms) with a 3 h threshold (10,800,000 ms) is a hit. A timestamp
        // of 0, meaning never saved, is effectively always a miss.
        if (System.currentTimeMillis() - timeResponseReceived < cacheThreshold) {
            AppLogger.recordEvent("getResultFromCache before get string")
            val cachedApps = dataSource.getNativeAppsForPlacement(ad.adUnitType, ad.placementId)

            AppLogger.recordEvent("getResultFromCache after get string")

            if (!cachedApps.isNullOrEmpty()) {
                AppLogger.info(
                    "Caching",
                    " Returned apps for placementId:${ad.placementId} auid:${ad.adUnitType} from cache passed:"
                            + " ${(System.currentTimeMillis() - timeResponseReceived) / 60 / 1000} min " + " threshold: ${cacheThreshold / 60 / 1000} min"
                )
                // Cached data is wrapped as a success with status 200, so callers cannot tell it
                // apart from a fresh response by status.
                return Result(cachedApps, null, 200)
            }
        }

        // This is also reached when the cache has expired, not only when it is empty.
        AppLogger.info("Caching", " No apps found in cache for placementId:${ad.placementId}")
        return null
    }

    /**
     * Exceptions from dataSource are logged and swallowed, so a failed clear never stops the fetch
     * that follows.
     */
    fun clearWebCache(key: String) = synchronized(webCacheLock) {
        AppLogger.debug("SDKRepo", "clearWebCache for :$key")
        try {
            dataSource.clearWebCache(key)
        } catch (t: Throwable) {
            AppLogger.debug("WebInterface", t.toString())
        }
    }


    fun openInBrowser(url: String?) {
        try {
            AppLogger.info("CLICK", "openInBrowser + -> $url")
            val uri = Uri.parse(url)

            // Validate the scheme
            if (uri.scheme?.lowercase(Locale.ROOT) !in listOf("https")) {
                return
            }

            val intent = Intent(
                Intent.ACTION_VIEW, uri
            )
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            AppLogger.error("CLICK", "Error opening URL in browser: ${e.message}")
            GlobalScope.launch(Dispatchers.IO) { e.printStackTrace() }
        }
    }

    /**
     * Uses the same preference keys and the same 3-hour default as loadApps. It reports true only
     * if the cache is still fresh and at least one app survives AdFilter.filterApps.
     */
    fun hasCachedApps(ad: AdDataSource): Boolean {
        val timeResponseReceived =
            dataSource.cachePreferences.getLong("lastAppsCall-${ad.placementId}${ad.adUnitType}", 0L)
        // 10,800,000 ms = 180 min = 3 hours, used when no caching time has been saved for this
        // unit type.
        val cacheThreshold = dataSource.cachePreferences.getLong("cached_apps_time${ad.adUnitType}", 10800000L)
        val cachedResult = getResultFromCache(timeResponseReceived, cacheThreshold, ad)
        // A null cache result or a null success object both give false.
        return cachedResult?.getSuccessObject()?.let { apps ->

            AdFilter.filterApps(context, ad.adUnitType, ad.placementId, apps, false).isNotEmpty()
        } ?: false
    }


    /**
     * Flow: remember the ad, read the last fetch time and the cache time, and try the cache only
     * if the ad's signature matches the stored "params" entry. Otherwise go to the network,
     * passing the same timestamp and cache time along.
     */
    suspend fun loadApps(ad: AdDataSource): Result<String> {
        currentAd = ad

        val timeResponseReceived =
            dataSource.cachePreferences.getLong("lastAppsCall-${ad.placementId}${ad.adUnitType}", 0L)
        val cacheTime = dataSource.cachePreferences.getLong("cached_apps_time${ad.adUnitType}", 10800000L)
        val adUnitType = ad.adUnitType
        val placementId = ad.placementId

        // Request parameters stored for this ad unit; the cache is only used when they still match
        val lastSignature = try {
            // An empty signature is used when the value is missing or the read throws. Whether
            // that matches is left to matchesSignature.
            dataSource.adUnitPreferences.getString("params$adUnitType$placementId", "") ?: ""
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { t.printStackTrace() }
            ""
        }

        if (ad.matchesSignature(lastSignature)) {
            val cachedResult = getResultFromCache(timeResponseReceived, cacheTime, ad)
            if (cachedResult != null) return cachedResult
        }

        // Reached both on a signature mismatch and on a cache miss or expiry.
        return fetchAppsFromNetwork(ad, timeResponseReceived, cacheTime)
    }


    fun saveResponseCache(ad: AdDataSource) {
        AppLogger.debug("CACHE", "saving response cache for ad = ${ad.placementId} type = ${ad.adUnitType}")
        dataSource.saveResponseCache(ad)
    }



    fun saveConfig(config: SuggestAppsConfigResponse, adUnitType: AdUnitType) {
        try {
            // Minutes are converted to milliseconds. Example: 30 gives 30 × 60 × 1000 = 1,800,000
            // ms.
            dataSource.saveCacheTime(adUnitType, config.adsCachingTimeMinutes * 60L * 1000L)
            dataSource.saveUpdateInfo(jsonParser.toJson(config.updateInfo))
            val configSharedData = SuggestedAppsConfigSharedData(
                config.webViewTimeout,
                config.urlAppProtection,
                config.shouldReportAnalytics,
                config.dlEnable,
                config.scoreRefreshTimeMin,
                config.nCluster,
                config.dlUrl,
                config.bnsEnabled,
                config.uniqueRequestEnabled
            )
            val configJson = jsonParser.toJson(configSharedData)
            // The flags are assigned only after serialization succeeds. If toJson throws earlier,
            // neither the in-memory flags nor the shared data are updated.
            bnsEnabled = config.bnsEnabled
            uniqueRequestEnabled = config.uniqueRequestEnabled
            dataSource.saveConfigSharedData(configJson)
        } catch (e: Exception) {
            // Failures are only printed, so a config that fails partway can leave the cache time
            // and update info already saved.
            e.printStackTrace()
        }
    }


    suspend fun sendAnalyticsEvent(event: AnalyticsEvent): Result<Boolean> {
        try {
            // A new client is created for every event, which uses the base URL without a trailing
            // slash and a leading-slash path.
            val admin = AdminServiceApi("https://global.appnext.com", NetworkConverter())
            val payload = event.buildPayload(context)

            // Every payload field is sent as a query parameter of a GET request with no body.
            val sendResult = admin.request(
                "/adminservice.asmx/analytics",
                EcpmConverter.buildHeaders(context),
                mapOf(
                    "pid" to payload.getPid(),
                    "events" to payload.getEvents(),
                    "did" to payload.getDid(),
                    "time" to payload.getTime(),
                    "answer" to payload.getAnswer(),
                    "action" to payload.getAction(),
                    "tid" to payload.getTid(),
                    "operator" to payload.getOperator_(),
                    "osid" to payload.getOsid(),
                    "brand" to payload.getBrand(),
                    "model" to payload.getModel(),
                    "v_code" to payload.getV_code(),
                    "is_test" to payload.is_test(),
                    "session_id" to payload.getSession_id(),
                    "failure_reason" to payload.getFailure_reason(),
                    "event_counter" to payload.getEvent_counter(),
                    "vid" to payload.getVid(),
                    "zid" to payload.getZid(),
                    "auid" to payload.getAuid(),
                    "layoutId" to payload.getLayoutId(),
                    "tidModule" to payload.getTidModule(),
                    "placementId" to payload.getPlacementId()
                ),
                null,
                HttpMethod.GET
            )

            return when (sendResult) {
                is NetworkSuccess -> {
                    AppLogger.debug("Appnext Analytics", "Sending event = $payload")
                    Result(true, null, 200, true)
                }

                is NetworkError -> {
                    AppLogger.error("Appnext Analytics", "Sending event network error")
                    Result(
                        null, ErrorMessage(AppnextError.INTERNAL_ERROR.getErrorMessage()), -1, false
                    )
                }

            }
        } catch (t: Throwable) {
            // An exception becomes a Result holding only its localized message as the error, with
            // other fields left at their defaults.
            scope.launch { t.printStackTrace() }
            val res = Result<Boolean>()
            res.setErrorObject(ErrorMessage(t.localizedMessage))
            return res
        }
    }

    suspend fun sendCrashReport(report: CrashReport): Boolean {
        return try {
            // The device id comes from the SDK instance's stored gaid, or a fresh getGAID lookup
            // if that is null. A fixed value is used if either call throws.
            report.setDId(try {
                AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance().getGAID(context)
            } catch (t: Throwable) {
                "00000000-0000-0000-0000-000000000000"
            })
            report.setSdkVersion("3.0.0.16")
            AppLogger.error("sendCrashReport", report.toString())

            val adminServiceApi = AdminServiceApi("https://global.appnext.com/", NetworkConverter())
            // The whole report object is passed as the single "data" parameter. How it is
            // serialized is up to AdminServiceApi's converter.
            val payload = mapOf<String, Any>("data" to report)
            // Returns true only on NetworkSuccess. A network error or any exception gives false.
            when (adminServiceApi.request(
                "AdminService.asmx/ex",
                EcpmConverter.buildHeaders(context),
                payload,
                null,
                HttpMethod.GET
            )) {
                is NetworkSuccess -> true
                is NetworkError -> false
            }

        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }


    /**
     * Reads the key "postback<type><placementId>". A missing value or a failed read yields an
     * empty string, and then the URL replacements insert nothing after "q=".
     */
    fun getPostback(adUnitType: AdUnitType, placementId: String): String {
        return try {
            dataSource.adUnitPreferences.getString("postback$adUnitType$placementId", "") ?: ""
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { t.printStackTrace() }
            ""
        }
    }


    fun getConfigSharedData(): SuggestedAppsConfigSharedData {
        // A missing key is treated the same as an empty string, and both return a
        // default-constructed instance.
        val cs = dataSource.cachePreferences.getString("config_shared_data", null) ?: ""

        if (cs.isEmpty()) return SuggestedAppsConfigSharedData()

        return try {
            // Malformed JSON also falls back to the default instance, so callers always get a
            // non-null config.
            jsonParser.fromJson(cs, SuggestedAppsConfigSharedData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            SuggestedAppsConfigSharedData()
        }
    }



    /**
     * Runs under the same lock as clearWebCache. Write failures are logged and dropped.
     */
    fun setWebCache(key: String, value: String) = synchronized(webCacheLock) {
        AppLogger.debug("SDKRepo", "setWebCache key = $key value = $value")
        try {
            dataSource.setWebCache(key, value)
        } catch (t: Throwable) {
            AppLogger.debug("WebInterface", t.toString())
        }
    }



    fun sendImpression(bannerId: String, placementId: String) {
        val TAG = "[NATIVE] sendImpression"

        if (DebugInspector.debugEnabled) Log.i("AppnextSDK-Inspector", TAG)

        // Only the native unit type's cache for this placement is consulted.
        val cache = dataSource.getNativeAppsForPlacement(NativeType.INSTANCE, placementId)
        val arr: List<NativeAdsCache> = try {
            jsonParser.fromJson(cache, NativeAppCacheResponse::class.java).getApps()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }

        // No cached apps, or unparsable cache, means nothing is sent.
        if (arr.isEmpty()) return

        // Only the first app whose banner id matches is used. An unknown banner id does nothing.
        arr.firstOrNull { it.getBannerId() == bannerId }?.let { nativeApp ->
            val postback = getPostback(NativeType.INSTANCE, placementId)

            // Every "q=" gets the postback appended, and every "layout=" becomes "layout=native".
            // Example: "…&q=&layout=" with postback "p1" becomes "…&q=p1&layout=native".
            val url = nativeApp.getPixelImp().replace("q=", "q=$postback")
                .replace("layout=", "layout=native")

            AppLogger.debug("TEST", "send impression for app = $nativeApp")

            // The request is sent through the SDK instance's repository and its baseApi, not
            // necessarily this object's.
            val repository = AppnextSDK.getInstance().sdkRepository
            // The key has the form "<placementId>_<typeName>_get". It is the same key used for
            // clicks.
            val trackingKey = "${placementId}_${NativeType.INSTANCE.typeName()}_get"
            // The request runs in GlobalScope, so it outlives any caller and this method returns
            // before it completes.
            GlobalScope.launch(Dispatchers.IO) {
                repository.baseApi.sendTrackingRequest(trackingKey, url)
            }
        }
    }

    fun sendClick(bannerId: String, placementId: String) {
        val TAG = "[NATIVE] sendClick"

        if (DebugInspector.debugEnabled) Log.i("AppnextSDK-Inspector", TAG)

        val cache = dataSource.getNativeAppsForPlacement(NativeType.INSTANCE, placementId)
        val arr: List<NativeAdsCache> = try {
            jsonParser.fromJson(cache, NativeAppCacheResponse::class.java).getApps()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }

        if (arr.isEmpty()) return

        arr.firstOrNull { it.getBannerId() == bannerId }?.let { nativeApp ->
            val postback = getPostback(NativeType.INSTANCE, placementId)

            // The postback goes into the app URL here. The layout replacement is applied only to
            // the copy sent as tracking in the "new" branch.
            val urlPromote = nativeApp.getUrlApp().replace("q=", "q=$postback")

            AppLogger.debug("TEST", "send click for app = $nativeApp")

            val urlPromoteNative = urlPromote.replace("layout=", "layout=native")

            // Only "new" and "existing", after trimming, do anything. Any other campaign goal
            // ignores the click.
            when (nativeApp.getCampaignGoal().trim()) {

                "new" -> {
                    // Only this path sends the click tracking request, and it sends it before
                    // opening the market link.
                    if (nativeApp.getMarket_url().isNotEmpty()) {
                        val repository = AppnextSDK.getInstance().sdkRepository
                        val trackingKey = "${placementId}_${NativeType.INSTANCE.typeName()}_get"
                        GlobalScope.launch(Dispatchers.IO) {
                            repository.baseApi.sendTrackingRequest(trackingKey, urlPromoteNative)
                        }
                        openDeepLink(nativeApp.getMarket_url())
                    } else {
                        // Without a market link a new-install campaign falls back to the app URL
                        openInBrowser(nativeApp.getUrlApp())
                    }
                }

                "existing" -> openInBrowser(nativeApp.getUrlApp())
            }

        }
    }

    private fun openDeepLink(url: String?) {
        try {
            AppLogger.info("CLICK", "openDeepLink + -> $url")
            val uri = Uri.parse(url)

            // Validate the scheme
            if (uri.scheme?.lowercase(Locale.ROOT) !in setOf("https", "market")) {
                return
            }

            // The link opens only when Google Play services report SUCCESS. Any other status just
            // logs, so on such devices the click opens nothing.
            when (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)) {
                ConnectionResult.SUCCESS -> {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(url)
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }

                else -> {
                    AppLogger.debug("CLICK", "no google services on device")
                }
            }

        } catch (e: Exception) {
            AppLogger.error("CLICK", "Error: ${e.message}")
            GlobalScope.launch(Dispatchers.IO) { e.printStackTrace() }
        }
    }

    /**
     * Despite its name, this stores nothing. It returns whatever dataSource.isUrlCached reports,
     * which sendBns treats as "already sent".
     */
    fun cacheUrlIfNew(key: String, url: String): Boolean = synchronized(urlCacheLock) {
        dataSource.isUrlCached(key, url, uniqueRequestEnabled)
    }

    /**
     * Records the URL under the key, passing the current uniqueRequestEnabled flag.
     */
    fun storeUrl(key: String, url: String) = synchronized(urlCacheLock) {
        dataSource.storeUrl(key, url, uniqueRequestEnabled)
    }

    fun getCachedUpdateInfo(): UpdateInfo {
        // A missing or empty entry, or JSON that fails to parse, gives a default UpdateInfo.
        val info = dataSource.cachePreferences.getString("cached_update_info", "") ?: ""
        return if (info.isNotEmpty()) {
            try {
                jsonParser.fromJson(info, UpdateInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                UpdateInfo()
            }
        } else UpdateInfo()
    }

    suspend fun sendBns(aid: String, bids: ArrayList<String>, sender: String): Boolean {
        return try {
            // An empty bid list returns false without any network call.
            if (bids.isEmpty()) return false
            // Example: ["a","b"] becomes "a,b".
            val stringBids = bids.joinToString(",")

            val adminServiceApi = AdminServiceApi("https://global.appnext.com/", NetworkConverter())

            val payload = mapOf("aid" to aid, "bids" to stringBids)

            // The full request URL identifies this report so it is not sent twice
            val urlToStore = adminServiceApi.converter.buildUrl(
                adminServiceApi.baseUrl, "AdminService.asmx/bns", payload
            )

            // A URL already recorded under this sender counts as success, so the same aid and bids
            // are not sent again.
            if (cacheUrlIfNew(sender, urlToStore)) {
                AppLogger.debug("TEST", "BNS sent already , don't send again $urlToStore")
                return true
            }

            when (adminServiceApi.requestQuery(
                "AdminService.asmx/bns",
                EcpmConverter.buildHeaders(context),
                payload,
                HttpMethod.GET
            )) {
                is NetworkSuccess -> {
                    // After a successful send the URL is stored only when uniqueRequestEnabled is
                    // set. With the flag off, repeat sends are never recorded here.
                    if (uniqueRequestEnabled) storeUrl(sender, urlToStore)
                    true
                }

                is NetworkError -> false
            }
        } catch (t: Throwable) {
            // The trace is printed twice, once immediately and once in the background scope.
            t.printStackTrace()
            scope.launch { t.printStackTrace() }
            false
        }
    }



    /**
     * The return type is untyped. A parse failure yields an empty list rather than an error.
     */
    fun getNativeApps(placementId: String): List<*> {
        val results = dataSource.getNativeAppsForPlacement(NativeType.INSTANCE, placementId)
        return try {
            jsonParser.fromJson(results, NativeAppResponse::class.java).getApps()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList<Any>()
        }
    }


}
