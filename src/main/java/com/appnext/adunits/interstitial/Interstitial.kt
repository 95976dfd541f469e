/*
 * Public interstitial ad unit built on AdLoaderBase. The constructor stores the placement id, and
 * each setter override only calls the base version. loadAds, showAd and getECPM pass their
 * arguments unchanged to the base's internal methods.
 */
package com.appnext.adunits.interstitial

import android.content.Context

import androidx.annotation.Keep

import app.ads2.AdLoaderBase

import com.appnext.nexdk.callbacks.OnECPMLoaded

@Keep
class Interstitial(placementId: String) : AdLoaderBase() {

    init {
        setPlacementId(placementId)
    }

    override fun setPlacementId(placementId: String) {
        super.setPlacementId(placementId)
    }

    override fun setPostBack(postback: String) {
        super.setPostBack(postback)

    }

    override fun setCategories(category: String) {
        super.setCategories(category)
    }

    override fun setSpecificCategories(lockCat: String) {
        super.setSpecificCategories(lockCat)
    }

    override fun setSearchByPackage(packageName: String) {
        super.setSearchByPackage(packageName)
    }

    /**
     * The listener may be null and the keyword defaults to empty; both reach loadAdsInternal as
     * given.
     */
    fun loadAds(
        context: Context,
        listener: InterstitialLoadCallback? = null,
        searchKeyWord: String = ""
    ) {
        loadAdsInternal(context, listener, searchKeyWord)
    }

    fun showAd(context: Context, interstitialAdCallbacks: InterstitialAdCallbacks) {
        showAdInternal(context, interstitialAdCallbacks)
    }

    @JvmOverloads
    fun getECPM(context: Context, onECPMLoaded: OnECPMLoaded, searchKeyword: String = "") {
        getECPMInternal(context, onECPMLoaded, searchKeyword)
    }
}
