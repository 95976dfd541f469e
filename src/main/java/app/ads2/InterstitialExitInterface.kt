/*
 * The interstitial page's two controls over its screen: closing it and the back-key flag.
 */
package app.ads2

/**
 * What the ad page may ask of the screen that shows it: close it, and whether back closes it.
 */
interface InterstitialExitInterface {
    var closeOnBack: Boolean

    fun closeAd(userCloseAdIntent: Boolean)
}
