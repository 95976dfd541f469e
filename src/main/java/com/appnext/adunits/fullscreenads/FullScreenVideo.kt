/*
 * Public full-screen video ad unit that hands all of its work to FullScreenAdLoader. The
 * constructor stores the placement id through the overridable setter. The setter overrides,
 * loadAds, showAd and getECPM each pass their arguments unchanged to a base-class method.
 */
package com.appnext.adunits.fullscreenads

import android.content.Context

import androidx.annotation.Keep

import app.ads.FullScreenAdLoader

import com.appnext.nexdk.callbacks.OnECPMLoaded

@Keep
class FullScreenVideo(placementId: String) : FullScreenAdLoader() {

        init {
                setPlacementId(placementId)
        }

        /**
         * Each override below only calls the base implementation with the same value.
         */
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
         * The listener may be null and the keyword defaults to empty; both go unchanged to
         * loadAdsInternal.
         */
        fun loadAds(
                context: Context,
                listener: FullScreenVideoLoadCallback? = null,
                searchKeyWord: String = ""
        ) {
                loadAdsInternal(context, listener, searchKeyWord)
        }

        fun showAd(context: Context, fullScreenVideoCallbacks: FullScreenVideoCallbacks) {
                showAdInternal(context, fullScreenVideoCallbacks)
        }

        @JvmOverloads
        fun getECPM(context: Context, onECPMLoaded: OnECPMLoaded, searchKeyword: String = "") {
                getECPMInternal(context, onECPMLoaded, searchKeyword)
        }
}
