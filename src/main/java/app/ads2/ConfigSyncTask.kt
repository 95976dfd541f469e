/*
 * Refreshes the SDK config at most once per ConfigStore window. It returns early when the stored
 * time is fresh or the SDK has no app context. Otherwise it requests the config with the package
 * id, parses it and saves the same parsed config under each of nine ad unit types. The time is
 * marked only after every save, so a failed request or a parse that throws leaves the store stale
 * and the next run tries again.
 */
package app.ads2

import app.json.JsonParser
import app.lambda.FullScreenVideoType
import app.lambda.InterstitialType
import app.lambda.LargeBannerType
import app.lambda.MediumRectangleType
import app.lambda.NativeType
import app.lambda.RewardedType
import app.lambda.SmallBannerType
import app.lambda.SuggestedAppsWiderType
import app.lambda.SuggestedBannerType
import app.network.AdminServiceApi
import app.network.HttpMethod
import app.network.NetworkConverter
import app.network.NetworkSuccess
import app.util.EcpmConverter
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.SuggestAppsConfigResponse

/**
 * Fetches the SDK config from the server when the stored one is stale and saves it for every ad
 * unit type.
 */
class ConfigSyncTask(private val store: ConfigStore) {

    suspend fun run() {
        if (!store.isStale()) return
        val sdk = AppnextSDK.getInstance()
        val context = sdk.appContext ?: return
        val api = AdminServiceApi("https://global.appnext.com/", NetworkConverter())
        val result = api.requestQuery(
            "AdminService.asmx/config",
            EcpmConverter.buildHeaders(context),
            mapOf("packageId" to context.packageName, "vid" to "3.0.0.16"),
            HttpMethod.GET
        )
        if (result !is NetworkSuccess) return
        val config = JsonParser().fromJson(result.body, SuggestAppsConfigResponse::class.java)
        // One parsed response serves every type; this list decides which types get a saved config.
        listOf(
            RewardedType.INSTANCE, InterstitialType.INSTANCE, LargeBannerType.INSTANCE,
            MediumRectangleType.INSTANCE, NativeType.INSTANCE, FullScreenVideoType.INSTANCE,
            SuggestedAppsWiderType.INSTANCE, SmallBannerType.INSTANCE, SuggestedBannerType.INSTANCE
        ).forEach { sdk.sdkRepository.saveConfig(config, it) }
        store.markSynced()
    }
}
