/*
 * Holds the parameters of one banner ad request and exposes them read-only through the
 * AdDataSource getters. The tracking and ad-unit ids are copied from the AdUnitType once, at
 * construction. The signature is rebuilt by the buildSignature extension on every call, so
 * getSignature and matchesSignature agree whenever the fields are the same.
 */
package ad.banner

import app.lambda.AdUnitType
import app.model.AdDataSource
import app.model.buildSignature
import app.model.isAppInstalled

class BannerAdRequestModel(
    private val placementId: String,
    private val adUnitType: AdUnitType,
    private val categories: String?,
    private val specificCategories: String?,
    private val sp: String,
    private val sk: String,
) : AdDataSource {
    private val sdkVersion: String = "3.0.0.16"
    /**
     * Captured once when the object is built, so the getters keep returning this value even if the
     * AdUnitType would later report something else.
     */
    private val tid = adUnitType.trackingId
    private val auid = adUnitType.adUnitId


    override fun getSdkVersion(): String = sdkVersion
    override fun getTrackingId(): String = tid
    override fun getAdUnitId(): String = auid
    override fun getPlacementId(): String = placementId
    override fun getCategories(): String? = categories
    override fun getSpecificCategories(): String? = specificCategories
    override fun getSearchByPackage(): String = sp
    override fun getAdUnitType(): AdUnitType = adUnitType
    override fun getSearchKeyword(): String = sk
    override fun getSignature(): String = this.buildSignature()
    override fun isInstalled(): Boolean = isAppInstalled()

    /**
     * Compares against a signature built from the current fields, so a stored getSignature result
     * matches only when the same parameters produced it.
     */
    override fun matchesSignature(previousSignature: String): Boolean {
        return previousSignature == this.buildSignature()
    }

    /**
     * Debug text listing every field, with nullable categories printed as null.
     */
    override fun toString(): String = buildString {
        append("NativeAdModel(")
        append("VID='").append(sdkVersion).append("', ")
        append("TID='").append(tid).append("', ")
        append("AUID='").append(auid).append("', ")
        append("placementID='").append(placementId).append("', ")
        append("categories=").append(categories).append(", ")
        append("specificCategories=").append(specificCategories).append(", ")
        append("sp=").append(sp).append(", ")
        append("sk=").append(sk).append(", ")
        append("adUnitType=").append(adUnitType)
        append(")")
    }
}
