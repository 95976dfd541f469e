/*
 * Sends a crash report for a failure while loading the wider view, tagged with a fixed class
 * label.
 */
package ad.suggestedapps

import app.repository.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class ReportLoadErrorCoroutine(private val error: Throwable) {
    suspend fun report() {
        val crashReport = CrashReport(
            errorMessage = error.message.toString(),
            className = "AppnextSuggestedAppsWiderView_load"
        )
        CrashReporter.report(crashReport)
    }
}
