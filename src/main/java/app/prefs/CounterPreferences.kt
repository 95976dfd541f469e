/*
 * Keeps the SDK's small persistent state in two private SharedPreferences files and serves it
 * through the DataSource contract. Most values live in [preferences] under fixed or composed keys,
 * and only the per-unit load parameters go to the second file. Keys mix the ad unit type's string
 * form with the placement id in orders that differ from key to key, so a reader must build each
 * key exactly as its writer did. Every write uses commit(), which writes before it returns, rather
 * than apply().
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.data.DataSource
import app.lambda.AdUnitType
import app.model.AdDataSource

/**
 * SharedPreferences storage of the SDK: [preferences] holds the cache, timestamps, config and
 * counters; a second file holds what each ad unit was last loaded with.
 */
class CounterPreferences(context: Context) : DataSource {
    val preferences: SharedPreferences =
        context.getSharedPreferences("appnext_sdk_cache", Context.MODE_PRIVATE)
    /**
     * Returns the same instance as [preferences], so both names reach one file.
     */
    override val cachePreferences: SharedPreferences get() = preferences
    override val adUnitPreferences: SharedPreferences =
        context.getSharedPreferences("appnext_sdk_ad_units", Context.MODE_PRIVATE)

    fun saveCounter(counter: Int) {
        preferences.edit().putInt("event_counter", counter).commit()
    }

    fun saveConsent(consent: Boolean) {
        preferences.edit().putBoolean("consent", consent).commit()
    }

    /**
     * Null until saveConsent has run once, and the stored value after that; the contains check
     * means the default true never stands in for a missing key.
     */
    fun getConsent(): Boolean? =
        if (preferences.contains("consent")) preferences.getBoolean("consent", true) else null

    /**
     * The key is "apps" followed by the type and then the placement, so saveNativeAppsForPlacement
     * has to compose it in the same order.
     */
    override fun getNativeAppsForPlacement(adUnitType: AdUnitType, placementId: String): String? =
        preferences.getString("apps$adUnitType$placementId", null)

    override fun saveNativeAppsForPlacement(adUnitType: AdUnitType, placementId: String, apps: String) {
        preferences.edit().putString("apps$adUnitType$placementId", apps).commit()
    }

    /** Marks the placement's stored offers as fresh and remembers the parameters they answer. */
    override fun saveResponseCache(ad: AdDataSource) {
        // This timestamp key puts the placement before the type, the reverse of the apps key.
        preferences.edit().putLong("lastAppsCall-${ad.placementId}${ad.adUnitType}", System.currentTimeMillis()).commit()
        // This goes to the second file, unlike every other value this class writes.
        adUnitPreferences.edit().putString("params${ad.adUnitType}${ad.placementId}", ad.signature).commit()
    }

    override fun saveCacheTime(adUnitType: AdUnitType, cacheTimeMs: Long) {
        preferences.edit().putLong("cached_apps_time$adUnitType", cacheTimeMs).commit()
    }

    override fun saveUpdateInfo(updateInfo: String) {
        preferences.edit().putString("cached_update_info", updateInfo).commit()
    }

    override fun saveConfigSharedData(configSharedData: String) {
        preferences.edit().putString("config_shared_data", configSharedData).commit()
    }

    override fun setWebCache(key: String, value: String) {
        preferences.edit().putString("web_cache_$key", value).commit()
    }

    override fun clearWebCache(key: String) {
        preferences.edit().remove("web_cache_$key").commit()
    }

    /**
     * When unique requests are off, the result is false without reading the set, so every URL
     * counts as new.
     */
    override fun isUrlCached(key: String, url: String, uniqueRequestEnabled: Boolean): Boolean =
        uniqueRequestEnabled && preferences.getStringSet("sent_urls_$key", emptySet())!!.contains(url)

    override fun storeUrl(key: String, url: String, uniqueRequestEnabled: Boolean) {
        if (!uniqueRequestEnabled) return
        // The + operator builds a new set, because the set that getStringSet returns must not be
        // changed in place. A URL that is already present leaves the set as it was.
        val urls = preferences.getStringSet("sent_urls_$key", emptySet())!! + url
        preferences.edit().putStringSet("sent_urls_$key", urls).commit()
    }
}
