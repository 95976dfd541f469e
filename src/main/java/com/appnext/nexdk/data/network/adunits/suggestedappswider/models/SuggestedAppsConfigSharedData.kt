package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

/**
 * The config values every ad unit shares, as stored after a config sync.
 */
class SuggestedAppsConfigSharedData(
    val configWebViewTimeout: Long = 10000,
    val urlAppProtection: Boolean = false,
    val configReportAnalytics: Boolean = true,
    val dlEnable: Boolean = false,
    val scoreRefreshTimeMin: Int = 60,
    val nCluster: Int = 1,
    val dlUrl: String = "",
    val bnsEnabled: Boolean = true,
    val uniqueRequestEnabled: Boolean = false
)
