/*
 * One AdFilter shared by every caller, so all loads share its IO scope.
 */
package app.filter

/** Holds the SDK's one AdFilter. */
object AdFilterRegistry {
    private val adFilter = AdFilter()

    @JvmStatic
    fun getInstance(): AdFilter = adFilter
}
