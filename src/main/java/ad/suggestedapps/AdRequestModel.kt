package ad.suggestedapps

import app.lambda.AdUnitType
import app.model.AdDataSource
import app.model.buildSignature
import app.model.isAppInstalled

/**
 * Request parameters exposed through AdDataSource getters whose names do not match their values.
 * getAppId and matchesPackage both use buildSignature on this instance.
 */
class AdRequestModel(
    private val placementId: String,
    private val adUnitType: AdUnitType,
    private val sp: String?,
    private val categories: String?,
    private val specificCategories: String?,
) : AdDataSource {

    /**
     * Short form used when no categories are given. sp, categories and specificCategories become
     * empty strings, not null.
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
    private val sk: String = ""

    /**
     * These getters carry request fields, not ad content: title is the SDK version, description
     * the tid, image URL the auid.
     */
    override fun getTitle(): String = sdkVersion
    override fun getDescription(): String = tid
    override fun getImageUrl(): String = auid
    override fun getCampaignId(): String = placementId
    override fun getPackageName(): String? = categories
    override fun getButtonText(): String? = specificCategories
    override fun getStoreUrl(): String? = sp
    override fun getBehavior(): AdUnitType = adUnitType
    override fun getCategory(): String = sk
    override fun getAppId(): String = this.buildSignature()
    override fun isInstalled(): Boolean = isAppInstalled()
    /**
     * The signature is rebuilt on every call and compared as an exact string.
     */
    override fun matchesPackage(previousSignature: String): Boolean =
        previousSignature == this.buildSignature()
}
