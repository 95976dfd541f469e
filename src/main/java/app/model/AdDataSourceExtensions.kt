package app.model

import app.filter.AdFilter
import com.appnext.nexdk.AppnextSDK

/**
 * The request's signature: its placement, unit type and filters. A cached answer serves a new
 * request only while the signatures match.
 */
fun AdDataSource.buildSignature(): String =
    listOf(campaignId, behavior.toString(), packageName, buttonText, storeUrl, category)
        .joinToString("|") { it ?: "" }

/** True when the package the request searches by (its store URL field) is installed here. */
fun AdDataSource.isAppInstalled(): Boolean {
    val context = AppnextSDK.getInstance().appContext ?: return false
    return AdFilter.isInstalled(context, storeUrl)
}
