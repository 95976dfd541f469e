/*
 * Extensions on AdDataSource. buildSignature joins the placement, unit type name and filters with
 * "|", with nulls as empty text: placement p1, interstitial and four null filters give
 * p1|interstitial||||. isAppInstalled checks the searched package and returns false when the SDK
 * has no app context.
 */
package app.model

import app.filter.AdFilter
import com.appnext.nexdk.AppnextSDK

/**
 * The request's signature: its placement, unit type and filters. A cached answer serves a new
 * request only while the signatures match.
 */
fun AdDataSource.buildSignature(): String =
    listOf(placementId, adUnitType.toString(), categories, specificCategories, searchByPackage, searchKeyword)
        .joinToString("|") { it ?: "" }

/** True when the package the request searches by is installed here. */
fun AdDataSource.isAppInstalled(): Boolean {
    val context = AppnextSDK.getInstance().appContext ?: return false
    return AdFilter.isInstalled(context, searchByPackage)
}
