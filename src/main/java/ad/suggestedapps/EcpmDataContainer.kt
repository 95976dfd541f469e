/*
 * Wraps a fixed ECPM value so it can be passed wherever an AppnextSuggestedAppsWiderDataContainer
 * is expected.
 */
package ad.suggestedapps

import com.appnext.core.ECPM
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderDataContainer

class EcpmDataContainer(private val ecpm: ECPM) :
    AppnextSuggestedAppsWiderDataContainer {
    override fun getEcpm(): ECPM {
        return ecpm
    }
}
