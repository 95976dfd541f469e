/*
 * Turns one reported event into an AnalyticsEvent on a background coroutine and stores it. Each
 * report launches a job on an IO scope backed by a SupervisorJob, so one failed job does not
 * cancel the others. The job checks SDK initialization again and gathers the GAID, a timestamp,
 * the next counter value, the stored zip version and the current placement id. It then tries
 * EventWriter and falls back to the shared EventDatabase. Finally it starts a flush on
 * EventWriteQueue's scope and waits for it to finish, and any throwable is sent to CrashReporter
 * and logged.
 */
package analytics

import android.content.Context
import app.cache.EventDatabase
import app.debug.AppLogger
import app.di.ServiceLocator
import app.queue.EventWriteQueue
import app.queue.EventWriter
import app.reporting.EventReporter
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent
import com.appnext.nexdk.data.network.reports.model.CrashReport
import app.repository.CrashReporter
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Event reporter that writes analytics events using Kotlin Coroutines
 */
internal class CoroutineEventReporter : EventReporter {

    /**
     * Lives as long as this reporter; report returns at once while the work runs here.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun report(
        context: Context,
        eventId: String,
        answer: String,
        action: String,
        layoutId: String,
        failureReason: String,
        moduleType: String,
        apppackagenameinstall: String,
        auid: String
    ) {
        scope.launch {
            try {
                // Checked again inside the job because report itself does not check and the job
                // runs later than its caller.
                if (!AppnextSDK.getInstance().isInitialized()) {
                    AppLogger.error(
                        "Appnext",
                        "SDK not Initilized logEvent"
                    )
                    return@launch
                }

                // Uses the cached gaid when it is non-null, otherwise asks getGAID; an exception
                // from either falls back to the fixed default string.
                val gaid = runCatching {
                    AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance()
                        .getGAID(context)
                }.getOrDefault("00000000-0000-0000-0000-000000000000")

                // A new formatter on each event, using the default locale and time zone; the Z
                // pattern appends the offset, for example +0200.
                val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z")
                    .format(Date(System.currentTimeMillis()))

                // Takes EventCounter's lock and saves the next number before the event is built,
                // so each event gets its own value.
                val eventCount = EventCounter.getNextCounter(context)

                val sharedPreferences = context.getSharedPreferences(
                    "zip_version_prefs",
                    Context.MODE_PRIVATE
                )
                // Falls back to the literal default when the key has never been saved.
                val zipVersion = sharedPreferences.getString(
                    "last_working_zip_version",
                    "1.1.27"
                ).orEmpty()

                val placementId = AppnextSDK.getInstance().sdkRepository.currentAd?.placementId.orEmpty()

                val analyticsEvent = AnalyticsEvent(
                    0L,
                    eventId,
                    timestamp,
                    answer,
                    action,
                    gaid,
                    moduleType,
                    "",
                    failureReason,
                    eventCount,
                    apppackagenameinstall,
                    "3.0.0.16",
                    zipVersion,
                    layoutId,
                    placementId,
                    auid
                )

                // Lazily create the shared event database
                val eventDb = ServiceLocator.provider ?: synchronized(ServiceLocator.INSTANCE) {
                    // Double-checked creation: the second read under the lock keeps two concurrent
                    // jobs from both building a database, and applicationContext keeps the
                    // caller's context from being held.
                    ServiceLocator.provider
                        ?: EventDatabase(context.applicationContext).also { ServiceLocator.provider = it }
                }

                val writeSucceeded = EventWriter().write(analyticsEvent, context)

                // The database insert runs only when EventWriter reports failure.
                if (!writeSucceeded) {
                    eventDb.insertEvent(analyticsEvent)
                }

                // Hand the pending events to the write queue and wait until it is done
                val writeCompletion = CompletableDeferred<Unit>()
                EventWriteQueue.scope.launch {
                    EventWriteQueue.flush(eventDb, context, writeCompletion)
                }
                // Suspends this job, not the caller, until flush completes writeCompletion; if
                // flush never completes it, the job stays suspended.
                writeCompletion.await()

            } catch (t: Throwable) {
                // Catches every Throwable, so a failure at any step ends with a crash report and a
                // log line instead of an exception on the scope.
                CrashReporter.report(
                    CrashReport(
                        moduleName = "logEvent",
                        errorMessage = t.message.toString()
                    )
                )
                AppLogger.error(
                    "",
                    t.localizedMessage.toString()
                )
            }
        }
    }
}
