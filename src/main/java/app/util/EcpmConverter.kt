/*
 * Reads device facts for requests and styling: the headers each request carries and whether night
 * mode is on.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import com.appnext.nexdk.AppnextSDK

/** Helpers that read the device: request headers and the night mode. */
object EcpmConverter {

    fun buildHeaders(context: Context): Map<String, String> = mapOf(
        "User-Agent" to AppnextSDK.getInstance().getUserAgent(),
        "X-Package" to context.packageName
    )

    /**
     * Masks uiMode down to its night bits, so both NIGHT_NO and NIGHT_UNDEFINED give false.
     */
    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
}
