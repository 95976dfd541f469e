package app.ads2

import app.lambda.AdUnitType
import app.lambda.InterstitialType
import app.model.AdDataSource
import app.model.buildSignature
import app.model.isAppInstalled

/**
 * Immutable snapshot of ad data used by the native ad pipeline.
 *
 * @property placementId Appnext placement identifier
 * @property adUnitType ad unit type of the placement
 * @property categories category filter, may be null
 * @property specificCategories specific category filter, may be null
 * @property searchPackage package name to search by
 * @property secretKey value reported as sk
 */
class NativeAdModel(
    private val placementId: String,
    private val adUnitType: AdUnitType,
    private val categories: String?,
    private val specificCategories: String?,
    private val searchPackage: String,
    private val secretKey: String,
) : AdDataSource {

    /**
     * This fixed value is what getTitle returns and what toString reports as VID.
     */
    private val sdkVersion: String = "3.0.0.16"
    /**
     * trackingId and adUnitId are read once from adUnitType when the model is constructed.
     */
    private val trackingId: String = adUnitType.trackingId
    private val adUnitId: String = adUnitType.adUnitId


    /**
     * Uses InterstitialType.INSTANCE and empty strings for both category filters, the search package
     * and the secret key.
     */
    constructor(placementId: String) : this(
        placementId = placementId,
        adUnitType = InterstitialType.INSTANCE,
        categories = "",
        specificCategories = "",
        searchPackage = "",
        secretKey = ""
    )

    /**
     * The getters return fields by position rather than by name: the title is the SDK version, the
     * description is the tracking id and the image URL is the ad unit id.
     */
    override fun getTitle(): String {
        return sdkVersion
    }

    override fun getDescription(): String {
        return trackingId
    }

    override fun getImageUrl(): String {
        return adUnitId
    }

    override fun getCampaignId(): String {
        return placementId
    }

    /**
     * getPackageName and getButtonText return the two category filters, so they can be null.
     */
    override fun getPackageName(): String? {
        return categories
    }

    override fun getButtonText(): String? {
        return specificCategories
    }

    override fun getStoreUrl(): String {
        return searchPackage
    }

    override fun getBehavior(): AdUnitType {
        return adUnitType
    }

    /**
     * getCategory returns the secret key.
     */
    override fun getCategory(): String {
        return secretKey
    }

    override fun toString(): String {
        return "NativeAdModel(VID='$sdkVersion', TID='$trackingId', AUID='$adUnitId', placementID='$placementId', categories=$categories, specificCategories=$specificCategories, sp=$searchPackage, sk=$secretKey, adUnitType=$adUnitType)"
    }

    /** Builds the signature of this model. */
    override fun getAppId(): String  = buildSignature()

    override fun isInstalled(): Boolean = isAppInstalled()

    /** Compares [previousSignature] with the current signature. */
    override fun matchesPackage(previousSignature: String): Boolean =
        buildSignature() == previousSignature

}
