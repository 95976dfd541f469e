/*
 * Reports the wrapped exception to CrashReporter under the module name setConsent. run is a
 * suspend function, so it must be called from a coroutine, and a null message is sent as the text
 * "null".
 */
package app.debug

import app.repository.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class ConsentErrorReportTask(

    private val e: Exception

) {

    suspend fun run() {

        CrashReporter.report(
            CrashReport(
                moduleName = "setConsent",
                errorMessage = e.message.toString()
            )
        )
    }
}
