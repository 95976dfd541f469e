/*
 * Moves analytics events from an append-only file into the event store, then sends the store's
 * events in batches through the SDK repository. Writers append lines under EventWriter.fileLock,
 * and the move step takes the same lock, so no line is appended while the file is being rewritten.
 * A mutex keeps two flushes from overlapping, and a second caller waits for the first. The
 * caller's CompletableDeferred is completed when the flush ends, however it ends.
 */
package app.queue

import android.content.Context
import app.di.EventStore
import app.json.JsonParser
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sends the waiting analytics events: the file queue's events move into the store, then the store
 * is sent batch by batch. Sent events are deleted; at the first failure the rest wait for the
 * next flush.
 */
object EventWriteQueue {
    /**
     * Runs on the IO dispatcher with a SupervisorJob, so one failed job launched here does not
     * cancel the others.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val flushLock = Mutex()

    suspend fun flush(db: EventStore, context: Context, done: CompletableDeferred<Unit>) {
        try {
            flushLock.withLock {
                moveFileQueue(db, context)
                val repository = AppnextSDK.getInstance().sdkRepository
                while (true) {
                    val batch = db.loadBatch()
                    if (batch.isEmpty()) break
                    // Sends in order and stops at the first send whose result has an error object.
                    // With five events where the third fails, the fourth and fifth are not sent,
                    // only the first two are deleted, and the loop then ends.
                    val sent = batch.takeWhile { repository.sendAnalyticsEvent(it).getErrorObject() == null }
                    db.deleteByIds(sent.map { it.id })
                    // A short sent list means a send failed, and stopping here leaves those events
                    // for the next flush rather than retrying them at once.
                    if (sent.size < batch.size) break
                }
            }
        } finally {
            // Completing in finally releases whoever awaits done, even when the flush throws or is
            // cancelled.
            done.complete(Unit)
        }
    }

    private fun moveFileQueue(db: EventStore, context: Context) = synchronized(EventWriter.fileLock) {
        val file = EventWriter.queueFile(context)
        if (!file.exists()) return@synchronized
        val parser = JsonParser()
        // A line stays in the file only if the store returned a negative id for it. Inserted
        // lines, blank lines and lines that fail to parse or insert are all dropped.
        val kept = file.readLines().filter { line ->
            line.isNotBlank() && runCatching {
                db.insertEvent(parser.fromJson(line, AnalyticsEvent::class.java)) < 0
            }.getOrDefault(false)
        }
        // With nothing left the file is deleted, so the next flush returns early at the exists()
        // check.
        if (kept.isEmpty()) file.delete() else file.writeText(kept.joinToString("\n", postfix = "\n"))
    }
}
