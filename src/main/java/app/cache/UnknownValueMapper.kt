/*
 * Maps every id to a "?" placeholder for SQL lists.
 */
package app.cache

object UnknownValueMapper : (Long) -> CharSequence {
    override fun invoke(value: Long): CharSequence = "?"
}
