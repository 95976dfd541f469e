/*
 * Declares the one entry point through which a single analytics event, described only by strings,
 * is handed on for sending.
 */
package app.reporting

import android.content.Context

/** Takes one analytics event for sending. */
interface EventReporter {
    fun report(
        context: Context,
        eventId: String,
        answer: String,
        action: String,
        layoutId: String,
        failureReason: String,
        moduleType: String,
        apppackagenameinstall: String,
        auid: String
    )
}
