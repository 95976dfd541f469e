/*
 * Holds the placement, unit type, category filters and search terms of one request and serves them
 * through the AdDataSource getters. Signature and install checks go to the buildSignature and
 * isAppInstalled extensions, and toString lists every value.
 */
package app.ads

import app.lambda.AdUnitType
import app.model.AdDataSource
import app.lambda.FullScreenVideoUnitType
import app.model.buildSignature
import app.model.isAppInstalled

class NativeAdModel(
    private val placementId: String,
    private val adUnitType: AdUnitType,
    private val categories: String?,
    private val specificCategories: String?,
    val sp: String,
    val sk: String,
) : AdDataSource {

    /**
     * Defaults to the full-screen video unit type and empty categories, sp and sk.
     */
    constructor(placementId:String) : this(placementId, FullScreenVideoUnitType,"","","","")

    /**
     * A fixed value, the same for every model.
     */
    override fun getSdkVersion(): String = "3.0.0.16"
    /**
     * The tracking and ad-unit ids come from the unit type, so they change only when it does.
     */
    override fun getTrackingId(): String = adUnitType.trackingId
    override fun getAdUnitId(): String = adUnitType.adUnitId
    override fun getPlacementId(): String = placementId
    override fun getAdUnitType(): AdUnitType = adUnitType
    override fun getCategories(): String? = categories
    override fun getSpecificCategories(): String? = specificCategories
    override fun getSearchByPackage(): String = sp
    override fun getSearchKeyword(): String = sk
    override fun getSignature(): String = buildSignature()
    override fun isInstalled(): Boolean = isAppInstalled()

    override fun matchesSignature(previousSignature: String): Boolean {
         // Compares a freshly built signature with the earlier one by string equality.
         return buildSignature() == previousSignature
    }

    override fun toString(): String {
        return "NativeAdModel(VID='$sdkVersion', TID='$trackingId', AUID='$adUnitId', " +
                "placementID='$placementId', categories=$categories, " +
                "specificCategories=$specificCategories, sp=$sp, " +
                "sk=$sk, adUnitType=$adUnitType)"
    }
}
