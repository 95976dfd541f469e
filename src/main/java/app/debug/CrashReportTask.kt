/*
 * Reports the wrapped throwable to CrashReporter under the module name AppnextSDK_initialize. run
 * must be called from a coroutine, and a null message becomes the text "null".
 */
package app.debug

import app.repository.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class CrashReportTask(

    private val throwable: Throwable

) {

    suspend fun run() {

        CrashReporter.report(
            CrashReport(
                moduleName = "AppnextSDK_initialize",
                errorMessage = throwable.message.toString()
            )
        )
    }
}
