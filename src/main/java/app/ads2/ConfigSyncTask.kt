package app.ads2

import app.json.JsonParser
import app.lambda.NoArgAction1
import app.lambda.NoArgAction10
import app.lambda.NoArgAction2
import app.lambda.NoArgAction3
import app.lambda.NoArgAction4
import app.lambda.NoArgAction5
import app.lambda.NoArgAction6
import app.lambda.NoArgAction7
import app.lambda.NoArgAction8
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
        listOf(
            NoArgAction1.INSTANCE, NoArgAction2.INSTANCE, NoArgAction3.INSTANCE, NoArgAction4.INSTANCE,
            NoArgAction5.INSTANCE, NoArgAction6.INSTANCE, NoArgAction7.INSTANCE, NoArgAction8.INSTANCE,
            NoArgAction10.INSTANCE
        ).forEach { sdk.sdkRepository.saveConfig(config, it) }
        store.markSynced()
    }
}
