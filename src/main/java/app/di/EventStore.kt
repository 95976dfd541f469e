/*
 * Queue of analytics events: events go in one at a time and leave in batches, removed by their
 * Long ids.
 */
package app.di

import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent

/** Storage of analytics events waiting to be sent. */
interface EventStore {
    fun insertEvent(event: AnalyticsEvent): Long

    fun loadBatch(): List<AnalyticsEvent>

    fun deleteByIds(ids: List<Long>): Int
}
