package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

/**
 * The update notice of the server's config. The SDK reads none of its fields, so it keeps none.
 */
class UpdateInfo
