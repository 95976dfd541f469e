package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

/**
 * The SDK config as the ad server sends it.
 */
class SuggestAppsConfigResponse(
    val adsCachingTimeMinutes: Long = 180,
    val updateInfo: UpdateInfo = UpdateInfo(),
    val webViewTimeout: Long = 10000,
    val urlAppProtection: Boolean = false,
    val shouldReportAnalytics: Boolean = true,
    val dlEnable: Boolean = false,
    val scoreRefreshTimeMin: Int = 60,
    val nCluster: Int = 1,
    val dlUrl: String = "",
    val bnsEnabled: Boolean = true,
    val uniqueRequestEnabled: Boolean = false
)
