/*
 * Storage for offers, cache times, config, update info and the web page's cached values and URLs.
 * AdFilter stores offers by unit type and placement, and writes postbacks into adUnitPreferences.
 */
package app.data

import android.content.SharedPreferences
import app.lambda.AdUnitType
import app.model.AdDataSource

/**
 * The SDK's local storage: cached offers and their timestamps, per-unit parameters, config and
 * the web page's cache.
 */
interface DataSource {
    /**
     * Exposed directly so callers can write keys that the methods below do not cover.
     */
    val cachePreferences: SharedPreferences
    val adUnitPreferences: SharedPreferences

    fun getNativeAppsForPlacement(adUnitType: AdUnitType, placementId: String): String?

    fun saveNativeAppsForPlacement(adUnitType: AdUnitType, placementId: String, apps: String)

    fun saveResponseCache(ad: AdDataSource)

    fun saveCacheTime(adUnitType: AdUnitType, cacheTimeMs: Long)

    fun saveUpdateInfo(updateInfo: String)

    fun saveConfigSharedData(configSharedData: String)

    fun setWebCache(key: String, value: String)

    fun clearWebCache(key: String)

    fun isUrlCached(key: String, url: String, uniqueRequestEnabled: Boolean): Boolean

    fun storeUrl(key: String, url: String, uniqueRequestEnabled: Boolean)
}
