/*
 * Gives the pending eCPM listener and a way to clear it.
 */
package ads.rewarded

import com.appnext.nexdk.callbacks.OnECPMLoaded

/** The owner of an eCPM request: the listener waiting for the answer. */
interface RewardedEcpmHost {
    val onECPMLoaded: OnECPMLoaded?

    fun clearECPMCallback()
}
