/*
 * Calls the full-screen page makes on its activity: close, orientation and video end.
 */
package app.ads

/**
 * What the full-screen ad page may ask of its activity.
 */
interface FullScreenExitListener {
    var closeOnBack: Boolean

    fun closeAd(userCloseAdIntent: Boolean)

    fun setOrientation(orientation: String)

    fun onVideoEnded()
}
