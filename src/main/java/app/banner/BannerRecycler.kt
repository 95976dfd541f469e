/*
 * Lets a banner drop its web view and cancel its pending work.
 */
package app.banner

/** A banner that can let go of its web view and pending work. */
interface BannerRecycler {
    fun recycle()
}
