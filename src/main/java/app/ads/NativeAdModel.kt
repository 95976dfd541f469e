package app.ads

import app.lambda.AdUnitType
import app.model.AdDataSource
import model.appSignature
import model.isAppInstalled

class NativeAdModel(
    override val placementId: String,
    override val adUnitType: AdUnitType,
    override val categories: String?,
    override val specificCategories: String?,
    override val sp: String,
    override val sk: String,
) : AdDataSource {

    /**
     * Defaults to EMPTY unit type and empty categories, sp and sk.
     */
    constructor(placementId:String) : this(placementId, AdUnitType.EMPTY,"","","","")

    /**
     * Fixed string, printed as VID by toString.
     */
    override val title: String = "3.0.0.16"
    override val description: String = adUnitType.tid()
    override val imageUrl: String = adUnitType.auid()
    /**
     * Recomputed on every read rather than stored.
     */
    override val appId: String
        get() = appSignature()
    override val isInstalled: Boolean
        get() = isAppInstalled()

    /**
     * True only when the current signature equals the one passed in.
     */
    override fun matchesPackage(previousSignature: String): Boolean {
         return appSignature() == previousSignature
    }

    override fun toString(): String {
        return "NativeAdModel(VID='$title', TID='$description', AUID='$imageUrl', " +
                "placementID='$placementId', categories=$categories, " +
                "specificCategories=$specificCategories, sp=$sp, " +
                "sk=$sk, adUnitType=$adUnitType)"
    }
}
