/*
 * Copies an app's ecpm, ppr and bannerId into the ECPM handed to callers.
 */
package app.ecpm

import com.appnext.core.ECPM
import com.appnext.nexdk.domain.model.LightApp

/** Turns the app an eCPM request found into the ECPM handed to apps. */
object EcpmConverter {
    fun convert(app: LightApp): ECPM = ECPM(app.ecpm, app.ppr, app.bannerId)
}
