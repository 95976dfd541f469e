/*
 * Opens the SQLite file that queues analytics events and defines its single table, whose columns
 * match the names the event store writes and reads. SQLiteOpenHelper calls onCreate on first open
 * and onUpgrade when the stored version is lower than DATABASE_VERSION. An upgrade drops the table
 * and recreates it, so any queued rows are lost. Both hooks log and then rethrow, so a schema
 * failure still aborts the open.
 */
package app.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.debug.AppLogger

class AnalyticsDbHelper(context: Context) : SQLiteOpenHelper(
    context.applicationContext,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    companion object {
        private const val DATABASE_NAME = "Database-Analytics"
        /**
         * Raising this value makes the next open run onUpgrade, which discards every stored event.
         */
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS analytics_events (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    event_id TEXT NOT NULL,
                    time TEXT NOT NULL,
                    answer TEXT NOT NULL,
                    event_action TEXT NOT NULL,
                    customer_id TEXT NOT NULL,
                    module TEXT NOT NULL,
                    session_id TEXT NOT NULL,
                    failure_reason TEXT NOT NULL,
                    event_counter INTEGER NOT NULL,
                    apppackagenameinstall TEXT NOT NULL,
                    vid TEXT NOT NULL,
                    zid TEXT NOT NULL,
                    layoutId TEXT NOT NULL,
                    placementId TEXT NOT NULL,
                    auid TEXT NOT NULL
                )
                """.trimIndent()
            )
        } catch (e: Throwable) {
            AppLogger.error("AnalyticsDB", "onCreate failed: ${e.stackTraceToString()}")
            throw e
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            db.execSQL("DROP TABLE IF EXISTS analytics_events")
            onCreate(db)
        } catch (e: Throwable) {
            AppLogger.error("AnalyticsDB", "onUpgrade failed: ${e.stackTraceToString()}")
            throw e
        }
    }
}
