/*
 * Runs the SDK startup steps in order: context setup, config sync, user agent, then a timing log.
 * Each step runs inside runCatching and sends its failure to CrashReporter under
 * AppnextSDK_initialize rather than stopping run, but config sync is tried only if context setup
 * succeeded. Config sync also requires AppnextSDK.getInstance() to report initialized. It then
 * runs on a detached IO coroutine, so run can finish before the sync does. Elapsed time is
 * measured from the startTime the caller supplies.
 */
package app.debug

import android.content.Context
import android.webkit.WebSettings
import app.ads2.ConfigStore
import app.ads2.ConfigSyncTask
import app.setup.ContextSetup
import app.repository.CrashReporter
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SdkInitializer(

    private val context: Context,

    private val sdk: AppnextSDK,

    private val startTime: Long

) {

    suspend fun run() {

        // -----------------------------
        // ContextSetup
        // -----------------------------

        val contextInit = runCatching {

            // The application context is passed both to the constructor and to setup.
            ContextSetup(context.applicationContext)
                .setup(context.applicationContext)

        }.onFailure {

            CrashReporter.report(
                CrashReport(
                    moduleName = "AppnextSDK_initialize",
                    errorMessage = it.message.toString()
                )
            )

        }.isSuccess

        // -----------------------------
        // ConfigSyncTask (skipped when ContextSetup failed)
        // -----------------------------

        if (contextInit) {

            runCatching {

                val store = ConfigStore(
                    context.applicationContext
                )

                // This checks the singleton from getInstance(), not the sdk passed to this class.
                if (!AppnextSDK.getInstance().isInitialized()) {

                    AppLogger.error(
                        "Appnext",
                        "SDK not Initilized checkAndUpdate"
                    )

                } else {

                    // The GlobalScope job is not tied to run's coroutine. Cancelling the caller
                    // does not stop it, and an exception thrown inside it does not reach the
                    // surrounding runCatching.
                    GlobalScope.launch(Dispatchers.IO) {

                        ConfigSyncTask(
                            store
                        ).run()

                    }
                }

            }.onFailure {

                CrashReporter.report(
                    CrashReport(
                        moduleName = "AppnextSDK_initialize",
                        errorMessage = it.message.toString()
                    )
                )

            }
        }

        // -----------------------------
        // UserAgent
        // -----------------------------

        val userAgent = runCatching {

            // If this throws, the failure is reported and an empty string is passed to
            // setUserAgent.
            WebSettings.getDefaultUserAgent(context)

        }.onFailure {

            CrashReporter.report(
                CrashReport(
                    moduleName = "AppnextSDK_initialize",
                    errorMessage = it.message.toString()
                )
            )

        }.getOrDefault("")

        sdk.setUserAgent(userAgent)

        // -----------------------------
        // Final timeline log
        // -----------------------------

        val finalTime =
            System.currentTimeMillis() - startTime

        // Example: a startTime of 10000 and a current time of 10350 log "350".
        logTimeline(finalTime)

        AppLogger.debug(
            "AppnextSDK",
            "initialize - done"
        )
    }

    // =====================================
    // HELPERS
    // =====================================

    private fun logTimeline(total: Long) {

        // Logged through AppLogger.info, so the value appears only while DebugFlag is enabled.
        AppLogger.info(
            "DevUser",
            total.toString()
        )
    }
}
