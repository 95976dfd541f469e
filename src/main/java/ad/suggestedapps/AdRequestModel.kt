/*
 * Describes a suggested-apps ad request as an AdDataSource. The ids come from the AdUnitType, and
 * the search keyword is fixed and empty.
 */
package ad.suggestedapps

import app.lambda.AdUnitType
import app.model.AdDataSource
import app.model.buildSignature
import app.model.isAppInstalled

/**
 * Request parameters exposed through AdDataSource getters.
 * getSignature and matchesSignature both use buildSignature on this instance.
 */
class AdRequestModel(
    private val placementId: String,
    private val adUnitType: AdUnitType,
    private val sp: String?,
    private val categories: String?,
    private val specificCategories: String?,
) : AdDataSource {

    /**
     * Passes empty strings, not null, for sp, categories and specificCategories, so the getters
     * never return null for objects built this way.
     */
    constructor(placementId: String, adUnitType: AdUnitType) : this(
        placementId,
        adUnitType,
        "",
        "",
        ""
    )

    private val sdkVersion: String = "3.0.0.16"
    private val tid = adUnitType.trackingId
    private val auid = adUnitType.adUnitId
    /**
     * Has no constructor parameter, so every instance reports the same empty keyword.
     */
    private val sk: String = ""

    override fun getSdkVersion(): String = sdkVersion
    override fun getTrackingId(): String = tid
    override fun getAdUnitId(): String = auid
    override fun getPlacementId(): String = placementId
    override fun getCategories(): String? = categories
    override fun getSpecificCategories(): String? = specificCategories
    /**
     * Null is possible only through the primary constructor.
     */
    override fun getSearchByPackage(): String? = sp
    override fun getAdUnitType(): AdUnitType = adUnitType
    override fun getSearchKeyword(): String = sk
    override fun getSignature(): String = this.buildSignature()
    override fun isInstalled(): Boolean = isAppInstalled()
    /**
     * True only when the given string equals a signature rebuilt now from these fields.
     */
    override fun matchesSignature(previousSignature: String): Boolean =
        previousSignature == this.buildSignature()
}
