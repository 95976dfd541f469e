package com.appnext.nexdk.analytics.cache.model

/**
 * One analytics event, with the columns of the analytics_events table.
 */
data class AnalyticsEvent(
    val id: Long,
    val eventId: String,
    val time: String,
    val answer: String,
    val action: String,
    val customerId: String,
    val module: String,
    val sessionId: String,
    val failureReason: String,
    val eventCounter: Int,
    val apppackagenameinstall: String,
    val vid: String,
    val zid: String,
    val layoutId: String,
    val placementId: String,
    val auid: String
)
