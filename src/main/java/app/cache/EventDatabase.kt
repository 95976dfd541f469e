/*
 * Implements the event store on top of the analytics table. Events are inserted one row at a time,
 * read back oldest-first in batches of up to 50, and removed by their row ids once handled. The id
 * read in loadBatch is the autoincrement key, so a caller can pass those ids straight to
 * deleteByIds. Every operation catches any throwable, logs it and returns a neutral value (-1, an
 * empty list or 0) instead of propagating it, so callers must check the result rather than rely on
 * exceptions.
 */
package app.cache

import android.content.ContentValues
import android.content.Context
import app.debug.AppLogger
import app.di.EventStore
import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent

class EventDatabase(context: Context) : EventStore {

    /**
     * SQLiteOpenHelper opens the file lazily: it is created only when writableDatabase or
     * readableDatabase is first read.
     */
    private val database = AnalyticsDbHelper(context)

    /**
     * Returns the new row id, or -1 when the insert fails. The column names must match the table
     * created in AnalyticsDbHelper exactly.
     */
    override fun insertEvent(event: AnalyticsEvent): Long = runCatching {
        ContentValues().apply {
            put("event_id", event.eventId)
            put("time", event.time)
            put("answer", event.answer)
            put("event_action", event.action)
            put("customer_id", event.customerId)
            put("module", event.module)
            put("session_id", event.sessionId)
            put("failure_reason", event.failureReason)
            put("event_counter", event.eventCounter)
            put("apppackagenameinstall", event.apppackagenameinstall)
            put("vid", event.vid)
            put("zid", event.zid)
            put("layoutId", event.layoutId)
            put("placementId", event.placementId)
            put("auid", event.auid)
        }.let { database.writableDatabase.insert("analytics_events", null, it) }
    }.getOrElse {
        AppLogger.error("AnalyticsDB", "insert failed: ${it.stackTraceToString()}")
        -1L
    }

    /**
     * Ordering by the ascending autoincrement id returns the oldest queued events first. With 40
     * rows stored, one call returns all 40; with 120 it returns the 50 lowest ids, and the rest
     * wait for later calls after those are deleted.
     */
    override fun loadBatch(): List<AnalyticsEvent> = runCatching<List<AnalyticsEvent>> {
        mutableListOf<AnalyticsEvent>().apply {
            database.readableDatabase.rawQuery(
                """
                SELECT * FROM analytics_events
                ORDER BY id ASC
                LIMIT ?
                """.trimIndent(),
                arrayOf(50.toString())
            ).use { cursor ->
                val idIndex = cursor.getColumnIndexOrThrow("id")
                // Indices are resolved once before the loop. getColumnIndexOrThrow makes a missing
                // column fail the whole batch into the empty-list fallback.
                val eventIdIndex = cursor.getColumnIndexOrThrow("event_id")
                val timeIndex = cursor.getColumnIndexOrThrow("time")
                val answerIndex = cursor.getColumnIndexOrThrow("answer")
                val actionIndex = cursor.getColumnIndexOrThrow("event_action")
                val customerIdIndex = cursor.getColumnIndexOrThrow("customer_id")
                val moduleIndex = cursor.getColumnIndexOrThrow("module")
                val sessionIdIndex = cursor.getColumnIndexOrThrow("session_id")
                val failureIndex = cursor.getColumnIndexOrThrow("failure_reason")
                val counterIndex = cursor.getColumnIndexOrThrow("event_counter")
                val apppackagenameinstallIndex =
                    cursor.getColumnIndexOrThrow("apppackagenameinstall")
                val vidIndex = cursor.getColumnIndexOrThrow("vid")
                val zidIndex = cursor.getColumnIndexOrThrow("zid")
                val layoutIdIndex = cursor.getColumnIndexOrThrow("layoutId")
                val placementIdIndex = cursor.getColumnIndexOrThrow("placementId")
                val auidIndex = cursor.getColumnIndexOrThrow("auid")

                while (cursor.moveToNext()) {
                    val event = AnalyticsEvent(
                        id = cursor.getLong(idIndex),
                        eventId = cursor.getString(eventIdIndex),
                        time = cursor.getString(timeIndex),
                        answer = cursor.getString(answerIndex),
                        action = cursor.getString(actionIndex),
                        customerId = cursor.getString(customerIdIndex),
                        module = cursor.getString(moduleIndex),
                        sessionId = cursor.getString(sessionIdIndex),
                        failureReason = cursor.getString(failureIndex),
                        eventCounter = cursor.getInt(counterIndex),
                        apppackagenameinstall = cursor.getString(apppackagenameinstallIndex),
                        vid = cursor.getString(vidIndex),
                        zid = cursor.getString(zidIndex),
                        layoutId = cursor.getString(layoutIdIndex),
                        placementId = cursor.getString(placementIdIndex),
                        auid = cursor.getString(auidIndex)
                    )
                    add(event)
                }
            }
        }
    }.getOrElse {
        AppLogger.error("AnalyticsDB", "getBatch failed: ${it.stackTraceToString()}")
        emptyList<AnalyticsEvent>()
    }

    override fun deleteByIds(ids: List<Long>): Int {
        // An empty list returns 0 without opening the database.
        if (ids.isEmpty()) return 0
        return runCatching {
            // Builds one placeholder per id, so ids 4, 7 and 9 give "id IN (?,?,?)" with arguments
            // "4", "7" and "9". The values are bound rather than spliced into the SQL.
            val placeholders = ids.joinToString(",", transform = UnknownValueMapper)
            database.writableDatabase.delete(
                "analytics_events",
                "id IN ($placeholders)",
                ids.map(Long::toString).toTypedArray()
            )
        }.getOrElse {
            AppLogger.error("AnalyticsDB", "deleteByIds failed: ${it.stackTraceToString()}")
            0
        }
    }
}
