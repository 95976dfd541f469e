/*
 * Appends each analytics event to an app-private queue file as one line of JSON, which
 * EventWriteQueue moves into the store later.
 */
package app.queue

import android.content.Context
import app.json.JsonParser
import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent
import java.io.File

/** Appends analytics events to a file queue, one JSON line each. */
class EventWriter {

    /** False when the event could not be written. */
    fun write(event: AnalyticsEvent, context: Context): Boolean = try {
        // Holding fileLock keeps this append from interleaving with EventWriteQueue's read and
        // rewrite of the same file.
        synchronized(fileLock) { queueFile(context).appendText(JsonParser().toJson(event) + "\n") }
        true
    } catch (t: Throwable) {
        false
    }

    companion object {
        val fileLock = Any()

        /**
         * The file sits in the application's files directory, so every context of the app reaches
         * the same file.
         */
        fun queueFile(context: Context) = File(context.applicationContext.filesDir, "appnext_analytics_queue")
    }
}
