/*
 * Gates each analytics event on a non-null context, an initialized SDK and the
 * configReportAnalytics flag from the SDK's shared config, then logs it and passes it to every
 * registered EventReporter. The reporter list is built once, when the object is first used, and
 * holds only a CoroutineEventReporter, so each accepted call ends in an asynchronous write.
 */
package analytics

import android.content.Context
import app.debug.AppLogger
import app.reporting.EventReporter
import com.appnext.nexdk.AppnextSDK
import java.util.ArrayList

internal object AnalyticsReporter {

    /**
     * Filled only in this initializer; nothing here adds to it later, so the loop below runs one
     * reporter.
     */
    private val reporters: ArrayList<EventReporter> = ArrayList<EventReporter>().apply {
        add(CoroutineEventReporter())
    }

    fun reportEvent(
        context: Context?,
        eventId: String,
        answer: String = "",
        action: String = "",
        failureReason: String = "",
        moduleType: String = "",
        apppackagenameinstall: String = "",
        auid: String = "",
        layoutId: String = ""
    ) {
        if (context == null) {
            AppLogger.error(
                "EVENT_REPORT",
                "report event $eventId failed due to context is null "
            )
            return
        }

        if (!AppnextSDK.getInstance().isInitialized()) {
            AppLogger.error(
                "Appnext",
                "SDK not Initilized reportEvent"
            )
            return
        }
        // Unlike the two checks above, this returns without logging when reporting is switched off
        // in config.
        if (!AppnextSDK.getInstance().sdkRepository.getConfigSharedData().configReportAnalytics) return

        AppLogger.debug(
            "EVENT_REPORT",
            "Analytics events = analyticsEventType: $action eventId: $eventId answer = $answer failureReason: $failureReason moduleType: $moduleType"
        )

        // Each reporter gets its own try, so one failure does not skip the rest.
        for (reporter in reporters) {
            try {
                // The argument order differs from this method's parameters: layoutId is passed
                // before failureReason.
                reporter.report(
                    context, eventId, answer, action, layoutId,
                    failureReason, moduleType, apppackagenameinstall, auid
                )
            } catch (t: Throwable) {
                AppLogger.error(
                    "EVENT_REPORT",
                    "Analytics reporter failed: ${t.stackTraceToString()}"
                )
            }
        }
    }
}
