package app.model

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
    val packageName = storeUrl
    val context = AppnextSDK.getInstance().appContext
    if (packageName.isNullOrEmpty() || context == null) return false
    return try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: Exception) {
        false
    }
}
