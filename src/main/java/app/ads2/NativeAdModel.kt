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
 * @property searchKeyword keyword to search by, reported as sk
 */
class NativeAdModel(
    private val placementId: String,
    private val adUnitType: AdUnitType,
    private val categories: String?,
    private val specificCategories: String?,
    private val searchPackage: String,
    private val searchKeyword: String,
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
     * and the search keyword.
     */
    constructor(placementId: String) : this(
        placementId = placementId,
        adUnitType = InterstitialType.INSTANCE,
        categories = "",
        specificCategories = "",
        searchPackage = "",
        searchKeyword = ""
    )

    override fun getSdkVersion(): String {
        return sdkVersion
    }

    override fun getTrackingId(): String {
        return trackingId
    }

    override fun getAdUnitId(): String {
        return adUnitId
    }

    override fun getPlacementId(): String {
        return placementId
    }

    /**
     * getCategories and getSpecificCategories return the two category filters, so they can be null.
     */
    override fun getCategories(): String? {
        return categories
    }

    override fun getSpecificCategories(): String? {
        return specificCategories
    }

    override fun getSearchByPackage(): String {
        return searchPackage
    }

    override fun getAdUnitType(): AdUnitType {
        return adUnitType
    }

    override fun getSearchKeyword(): String {
        return searchKeyword
    }

    override fun toString(): String {
        return "NativeAdModel(VID='$sdkVersion', TID='$trackingId', AUID='$adUnitId', placementID='$placementId', categories=$categories, specificCategories=$specificCategories, sp=$searchPackage, sk=$searchKeyword, adUnitType=$adUnitType)"
    }

    /** Builds the signature of this model. */
    override fun getSignature(): String  = buildSignature()

    override fun isInstalled(): Boolean = isAppInstalled()

    /** Compares [previousSignature] with the current signature. */
    override fun matchesSignature(previousSignature: String): Boolean =
        buildSignature() == previousSignature

}
