/*
 * Wraps AdminServiceApi for two calls. getOffers builds the offers query from an AdDataSource plus
 * device, package and timing values, and turns the network answer into a Result.
 * sendTrackingRequest fetches a given URL and logs whether it succeeded. Both calls send the
 * headers that EcpmConverter builds from the context.
 */
package app.api

import android.content.Context
import app.debug.AppLogger
import app.model.AdDataSource
import app.network.AdminServiceApi
import app.network.HttpMethod
import app.network.NetworkConverter
import app.network.NetworkError
import app.network.NetworkSuccess
import app.prefs.CounterPreferences
import app.util.EcpmConverter
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.domain.model.networkmodels.ErrorMessage
import com.appnext.nexdk.domain.model.networkmodels.Result

/**
 * The ad server's offers and tracking calls.
 */
class BaseApi(private val context: Context) {
    private val api = AdminServiceApi("https://global.appnext.com/", NetworkConverter())

    /** Asks for the offers of the ad's placement; the answer is the offers JSON. */
    suspend fun getOffers(ad: AdDataSource, lastVisitedAppsCall: Long, cacheTime: Long): Result<String> {
        val params = mutableMapOf<String, Any?>(
            "pid" to ad.placementId,
            "tid" to ad.trackingId,
            "auid" to ad.adUnitId,
            "vid" to ad.sdkVersion,
            "cat" to ad.categories,
            "lockCat" to ad.specificCategories,
            "sp" to ad.searchByPackage,
            "sk" to ad.searchKeyword,
            "did" to (AppnextSDK.getInstance().gaid ?: "00000000-0000-0000-0000-000000000000"),
            "packageId" to context.packageName,
            "lastCall" to lastVisitedAppsCall,
            "cacheTime" to cacheTime
        )
        // Consent and the rewards transaction id are added only when present, so requests without
        // them leave those keys out.
        CounterPreferences(context).getConsent()?.let { params["consent"] = it }
        (ad as? ads.rewarded.NativeAdModel)?.rewardedPostback?.let { params["rewardsTransactionId"] = it.transactionId }
        // On success the body becomes the offers JSON. A network error, including the -1 code that
        // AdminServiceApi gives when an exception is thrown, carries its message in place of a
        // body.
        return when (val result = api.requestQuery(
            "AdminService.asmx/offers", EcpmConverter.buildHeaders(context), params, HttpMethod.GET
        )) {
            is NetworkSuccess -> Result(result.body, null, result.code, true)
            is NetworkError -> Result(null, ErrorMessage(result.message), result.code, true)
        }
    }

    /** Sends one tracking request (an impression pixel or a click URL); key names it in the log. */
    suspend fun sendTrackingRequest(key: String, url: String) {
        // The outcome is only logged: a failed tracking call neither throws nor retries.
        val result = api.requestUrl(url, EcpmConverter.buildHeaders(context))
        AppLogger.debug("TRACKING", "$key -> $url: ${result is NetworkSuccess}")
    }
}
