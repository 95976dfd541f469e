/*
 * Reads the advertising id once for the SDK singleton and logs a failure instead of throwing it.
 */
package app.setup

import android.content.Context
import app.debug.AppLogger
import com.appnext.nexdk.AppnextSDK

/**
 * Prepares what later steps need from the context. Runs off the main thread, where the
 * advertising id may be asked for; without Google Play services the id stays unset.
 */
class ContextSetup(private val context: Context) {

    fun setup(context: Context) {
        val sdk = AppnextSDK.getInstance()
        // A failed lookup stores null, so it also overwrites any id that an earlier run had
        // stored.
        sdk.gaid = runCatching { sdk.getGAID(context) }
            .onFailure { AppLogger.debug("ContextSetup", "no advertising id: $it") }
            .getOrNull()
    }
}
