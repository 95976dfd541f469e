/*
 * Relays one eCPM lookup result from the light-app listener to the owner's OnECPMLoaded callback,
 * then clears it so each request is answered at most once.
 */
package app.ads

import app.debug.AppLogger
import app.ecpm.EcpmConverter
import app.listener.LightAppListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.domain.model.LightApp

class EcpmCallbackBridge(private val owner: FullScreenAdLoader) : LightAppListener {

    override fun onLightAppLoaded(app: LightApp) {
        try {
            AppLogger.debug("TEST", "internalEcpmCallback onSuccess app = $app")
            owner.onECPMLoaded?.ecpm(EcpmConverter.convert(app))
        } catch (e: Throwable) {
            owner.onECPMLoaded?.error(AppnextError.INTERNAL_ERROR)
        }
        owner.onECPMLoaded = null
    }

    override fun onLoadError(appnextError: AppnextError) {
        AppLogger.debug("TEST", "onFail  error = ${appnextError.errorMessage}")
        owner.onECPMLoaded?.error(appnextError)
        owner.onECPMLoaded = null
    }
}
