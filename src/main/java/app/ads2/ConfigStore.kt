/*
 * Keeps the time of the last config fetch in private preferences. A store that has never synced
 * reads time 0, so it always counts as stale.
 */
package app.ads2

import android.content.Context

/**
 * Remembers when the SDK config was last fetched; it is stale after [MAX_AGE_MS].
 */
class ConfigStore(context: Context) {
    private val preferences = context.getSharedPreferences("appnext_config_sync", Context.MODE_PRIVATE)

    fun isStale(): Boolean =
        System.currentTimeMillis() - preferences.getLong("config_time", 0L) >= MAX_AGE_MS

    fun markSynced() {
        preferences.edit().putLong("config_time", System.currentTimeMillis()).apply()
    }

    companion object {
        /**
         * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
         */
        const val MAX_AGE_MS = 6 * 60 * 60 * 1000L
    }
}
