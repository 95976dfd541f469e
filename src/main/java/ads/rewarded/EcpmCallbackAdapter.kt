/*
 * Turns a light-app load result into a call on the host's eCPM listener. A loaded app is converted
 * to an eCPM value, and a load error is passed on unchanged. The host's callback is cleared at the
 * end of both paths.
 */
package ads.rewarded

import app.debug.AppLogger
import app.ecpm.EcpmConverter
import app.listener.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.domain.model.LightApp

/**
 * Passes the outcome of an eCPM request to the host's `onECPMLoaded` callback, then clears that
 * callback.
 */
internal class EcpmCallbackAdapter(
    private val host: RewardedEcpmHost,
) : LightAppListener {
    override fun onLightAppLoaded(app: LightApp) {
        try {
            AppLogger.debug("TEST", "internalEcpmCallback onSuccess app = $app")
            val listener = host.onECPMLoaded
            if (listener != null) {
                listener.ecpm(EcpmConverter.convert(app))
            }
        } catch (t: Throwable) {
            // If the conversion or the listener's own ecpm call throws, the current listener gets
            // INTERNAL_ERROR instead.
            host.onECPMLoaded?.error(AppnextError.INTERNAL_ERROR)
        }
        // Runs outside the try, so the callback is cleared even after a failed conversion.
        host.clearECPMCallback()
    }

    override fun onLoadError(appnextError: AppnextError) {
        AppLogger.debug("TEST", "onFail  error = ${appnextError.errorMessage}")
        val listener = host.onECPMLoaded
        if (listener != null) {
            listener.error(appnextError)
        }
        host.clearECPMCallback()
    }
}
