/*
 * Relays the result of a light-app load to the banner view's optional onECPMLoaded callback. A
 * loaded app is turned into an eCPM value, and a load error is passed through unchanged.
 */
package ad.banner

import app.debug.AppLogger
import app.ecpm.EcpmConverter
import app.listener.LightAppListener
import com.appnext.adunits.suggestedbanner.SugegstedBannerView
import com.appnext.core.AppnextError
import com.appnext.nexdk.domain.model.LightApp

class EcpmLoadListener(
    view: SugegstedBannerView
) : LightAppListener {

    /**
     * Holding the view as CustomBannerView compiles only because the passed view is of that type.
     */
    private val bannerView: CustomBannerView = view

    override fun onLightAppLoaded(app: LightApp) {
        try {
            AppLogger.debug("TEST", "internalEcpmCallback onSuccess app = $app")
            bannerView.onECPMLoaded?.ecpm(EcpmConverter.convert(app))

        } catch (throwable: Throwable) {
            // A failure in the conversion or in the ecpm callback itself is reported as
            // INTERNAL_ERROR and is not rethrown.
            bannerView.onECPMLoaded?.error(AppnextError.INTERNAL_ERROR)
        }
    }

    override fun onLoadError(appnextError: AppnextError) {
        AppLogger.debug("TEST", "onFail  error = ${appnextError.errorMessage}")
        // If onECPMLoaded is null, the error is dropped.
        bannerView.onECPMLoaded?.error(appnextError)

    }
}
