/*
 * Sends one crash report for a failed counter read under a fixed module name, with the error's
 * message as its text; a null message becomes the text "null".
 */
package app.counter

import app.repository.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

/** Reports a failure to read the analytics event counter. */
class CounterErrorLogger(private val error: Throwable) {
    suspend fun run() {
        CrashReporter.report(
            CrashReport(
                moduleName = "AnalyticsEventCounterManager_readCounter",
                errorMessage = error.message.toString()
            )
        )
    }
}
