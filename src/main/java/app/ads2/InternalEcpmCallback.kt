package app.ads2

import app.debug.AppLogger
import app.ecpm.EcpmConverter
import app.listener.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.domain.model.LightApp

/**
 * Internal callback adapter that relays ECPM results back to the public listener
 * registered via [AdLoaderBase.getECPMInternal].
 */
class InternalEcpmCallback (val owner: AdLoaderBase) : LightAppListener {
    /**
     * Called when the SDK returns app metadata used to compute ECPM.
     *
     * @param app light app payload used for ECPM conversion
     */
    override fun onLightAppLoaded(app: LightApp) {
        try {
            AppLogger.debug("TEST", "internalEcpmCallback onSuccess app = $app")
            // If conversion or delivery throws, INTERNAL_ERROR goes to the same listener.
            owner.onECPMLoaded?.ecpm(EcpmConverter.convert(app))
        } catch (e: Throwable) {
            owner.onECPMLoaded?.error(AppnextError.INTERNAL_ERROR)
        }
        // Cleared after either outcome, so a later result does not reach this listener.
        owner.onECPMLoaded = null
    }

    /**
     * Called when ECPM retrieval fails.
     *
     * @param appnextError error describing why ECPM retrieval failed
     */
    override fun onLoadError(appnextError: AppnextError) {
        AppLogger.debug("TEST", "onFail  error = ${appnextError.errorMessage}")
        owner.onECPMLoaded?.error(appnextError)
        // Also cleared here, so a later result does not reach this listener.
        owner.onECPMLoaded = null
    }
}
