/*
 * Listener that a banner registers with the SDK to learn that initialization has finished.
 */
package app.banner

/** Told once the SDK has finished initializing. */
interface ReadyListener {
    fun onReady()
}
