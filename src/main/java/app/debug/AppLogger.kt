/*
 * Routes logcat output and an in-memory event timeline through the DebugFlag.debugEnabled switch,
 * so nothing is logged or recorded while it is off. The debug, info and error wrappers pass
 * straight to android.util.Log. recordEvent and resetTimeline share eventLog and lastEventTime:
 * resetTimeline sets the baseline that recordEvent measures each gap from, so it should run first.
 * logLong cuts long text into 2000-character pieces on an IO coroutine and sends each piece
 * through debug.
 */
package app.debug

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppLogger {

    /**
     * Each entry holds the event name, its wall-clock time in milliseconds, and the milliseconds
     * since the previous event or reset. The copy-on-write list lets readers iterate while other
     * threads append.
     */
    val eventLog = CopyOnWriteArrayList<Triple<String, Long, Long>>()
    /**
     * Stays 0 until resetTimeline runs, so a first event recorded without a reset gets a delta
     * equal to its full epoch timestamp.
     */
    var lastEventTime = 0L

    @JvmStatic
    fun debug(tag: String, message: String) {
        if (DebugFlag.debugEnabled) {
            Log.d(tag, message)
        }
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        if (DebugFlag.debugEnabled) {
            Log.i(tag, message)
        }
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        if (DebugFlag.debugEnabled) {
            Log.e(tag, message)
        }
    }

    fun resetTimeline() {
        if (DebugFlag.debugEnabled) {
            eventLog.clear()
            lastEventTime = System.currentTimeMillis()
        }
    }

    fun recordEvent(event: String) {
        try {
            if (DebugFlag.debugEnabled) {
                val now = System.currentTimeMillis()

                // Example: a reset at 1000 followed by an event at 1250 stores a delta of 250.
                val delta = now - lastEventTime

                eventLog.add(Triple(event, now, delta))

                lastEventTime = now
            }
        }  catch (ex: Exception) {

            error("AppLogger ERROR", ex.message.toString())

        }
    }

    fun logLong(
        tag: String,
        message: String
    ) {
        try {
            if (DebugFlag.debugEnabled) {
                // The logging happens later on an IO thread, so these pieces are not ordered
                // against the caller's other log calls.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val maxLogSize = 2000

                        if (message.length > maxLogSize) {

                            val totalChunks = message.length / maxLogSize

                            // The range is inclusive. For a 4500-character message, totalChunks is
                            // 2 and the pieces are 0–2000, 2000–4000 and 4000–4500.
                            for (i in 0..totalChunks) {

                                val start = i * maxLogSize

                                var end =
                                    (i + 1) * maxLogSize

                                // Clamps the last piece to the end of the message.
                                if (end > message.length) {
                                    end = message.length
                                }

                                val chunk =
                                    message.substring(
                                        start,
                                        end
                                    )

                                debug(tag, chunk)
                            }

                        } else {

                            debug(tag, message)
                        }

                    } catch (e: Throwable) {
                        error(tag, e.toString())
                    }
                }
            }
        } catch (e: Throwable) {
            // Calls Log directly because only launching the coroutine can fail at this point.
            Log.e(tag, e.toString())
        }
    }
}
