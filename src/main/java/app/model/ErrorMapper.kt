/*
 * Trims the text and compares it, ignoring case, with each error's message or name, taking the
 * first match in declaration order; no match gives INTERNAL_ERROR.
 */
package app.model

import com.appnext.core.AppnextError

/** Maps an error text from the ad page to an AppnextError, by message or by name. */
object ErrorMapper {
    fun toAppnextError(text: String): AppnextError =
        AppnextError.values().firstOrNull {
            it.errorMessage.equals(text.trim(), true) || it.name.equals(text.trim(), true)
        } ?: AppnextError.INTERNAL_ERROR
}
