package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

/**
 * The update notice of the server's config, kept as the server sent it.
 */
class UpdateInfo
