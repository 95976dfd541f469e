/*
 * Turns a stored analytics event into the payload object sent onward. It copies the event's own
 * fields and adds values read at build time: package name, advertising id, SIM operator name, OS
 * and device details, the debug flag and a stored zip version. Lookups that can throw are wrapped,
 * so a failing source yields a fixed fallback instead of aborting the build.
 */
package app.payload

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.debug.DebugFlag
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent
import com.appnext.nexdk.analytics.cache.models.AnalyticsEventPayload
import java.net.URLEncoder

fun AnalyticsEvent.buildPayload(applicationContext: Context): AnalyticsEventPayload {

    return AnalyticsEventPayload(
        apppackagename = applicationContext.packageName,
        event_id = this.eventId,
        gaid = runCatching {
            // Uses the SDK's cached id if set, otherwise asks for it with the context; any
            // exception yields the fixed value below.
            AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance().getGAID(applicationContext)
        }.getOrElse { "00000000-0000-0000-0000-000000000000" },
        time = this.time,
        answer = this.answer,
        event_action = this.action,
        sdkType = "NEW_SDK",
        sym = runCatching {
            // A missing telephony service or operator name is encoded as "null"
            URLEncoder.encode(
                (applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
                    ?.simOperatorName.toString(),
                "utf-8"
            )
        }.getOrDefault(""),
        osv = Build.VERSION.RELEASE ?: "",
        make = Build.BRAND ?: "",
        model = Build.MODEL ?: "",
        version = "3.0.0.16",
        testMode = DebugFlag.debugEnabled,
        session_id = this.sessionId,
        failure_reason = this.failureReason,
        event_counter = this.eventCounter,
        sdk_version = "3.0.0.16",
        zid = applicationContext.getSharedPreferences(
            "zip_version_prefs",
            Context.MODE_PRIVATE
        ).getString("last_working_zip_version", "1.1.27") ?: "",
        layoutId = this.layoutId,
        auid = this.auid,
        module = this.module,
        placementId = this.placementId
    )
}
