/*
 * Forwards a crash report to the SDK repository and turns any exception, including one from
 * getInstance(), into false.
 */
package app.repository

import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport

/** Sends crash reports through the SDK's repository; false when it cannot. */
object CrashReporter {
    suspend fun report(report: CrashReport): Boolean =
        runCatching { AppnextSDK.getInstance().sdkRepository.sendCrashReport(report) }.getOrDefault(false)
}
