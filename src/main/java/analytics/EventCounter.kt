/*
 * Hands out a persistent, increasing event number kept under the event_counter key through
 * CounterPreferences. The read and the save both happen under counterLock, so concurrent callers
 * get distinct values.
 */
package analytics

import android.content.Context
import app.counter.CounterErrorLogger
import app.prefs.CounterPreferences
import app.repository.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object EventCounter {
    val counterLock = Any()

    fun getNextCounter(context: Context): Int = runCatching {
        synchronized(counterLock) {
            val preferences = CounterPreferences(context)
            // A failed read is logged on a background coroutine and treated as 0, so the next
            // value returned is 1.
            var prev = runCatching {
                preferences.preferences.getInt("event_counter", 0)
            }.onFailure {
                GlobalScope.launch(Dispatchers.IO) { CounterErrorLogger(it).run() }
            }.getOrDefault(0)

            // Wrap around instead of overflowing
            if (prev == Int.MAX_VALUE)
                // At Int.MAX_VALUE the counter restarts, so the next value returned is 1.
                prev = 0

            prev += 1
            preferences.saveCounter(prev)
            prev
        }
    }.onFailure {
        // Any outer failure, such as saveCounter throwing, is reported asynchronously and the call
        // returns 0.
        GlobalScope.launch(Dispatchers.IO) {
            CrashReporter.report(
                CrashReport(
                    moduleName = "AnalyticsEventCounterManager_getNextCounter",
                    errorMessage = it.localizedMessage.toString()
                )
            )
        }
    }.getOrDefault(0)
}
