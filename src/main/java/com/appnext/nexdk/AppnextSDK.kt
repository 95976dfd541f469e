/*
 * Holds the one SDK instance and its process-wide state. initialize builds the repository and web
 * bridge on the caller's thread, marks the SDK initialized, then runs SdkInitializer on an IO
 * coroutine. Once that returns, every ReadyListener queued through addReadyListener is told once.
 * Failures are logged and reported in the background rather than thrown to the app.
 */
package com.appnext.nexdk

import android.content.Context
import androidx.annotation.Keep
import app.api.BaseApi
import app.banner.ReadyListener
import app.debug.AppLogger
import app.debug.ConsentErrorReportTask
import app.debug.CrashReportTask
import app.debug.SdkInitializer
import app.prefs.CounterPreferences
import app.repository.SdkRepository
import app.web.WebAppInterface
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The SDK's entry point: apps call initialize once (the ad units do it on demand too).
 */
@Keep
class AppnextSDK private constructor() {

    companion object {
        private val sdk = AppnextSDK()

        @JvmStatic
        fun getInstance(): AppnextSDK = sdk
    }

    /** The advertising id, once ContextSetup has read it. */
    var gaid: String? = null
    internal lateinit var sdkRepository: SdkRepository
    internal lateinit var webAppInterface: WebAppInterface
    internal var appContext: Context? = null
    private var userAgent: String = ""

    @Volatile
    private var initialized = false
    @Volatile
    private var ready = false
    private val readyListeners = ArrayList<ReadyListener>()

    fun isInitialized(): Boolean = initialized

    fun initialize(context: Context) {
        // Only a call that already got past setting the flag is skipped; if building failed before
        // the flag was set, a later call tries again.
        if (initialized) return
        val startTime = System.currentTimeMillis()
        try {
            val app = context.applicationContext
            appContext = app
            webAppInterface = WebAppInterface()
            sdkRepository = SdkRepository(app, CounterPreferences(app), webAppInterface, BaseApi(app))
            // Set before the background setup runs, so isInitialized can be true while
            // SdkInitializer is still working; code that needs the finished setup waits through
            // addReadyListener.
            initialized = true
            GlobalScope.launch(Dispatchers.IO) {
                SdkInitializer(app, this@AppnextSDK, startTime).run()
                // ready is set and the queue drained under the same lock addReadyListener takes.
                // Each listener is therefore either drained here or sees ready and runs itself,
                // never both. The calls happen outside the lock, on the IO thread.
                val listeners = synchronized(readyListeners) {
                    ready = true
                    readyListeners.toList().also { readyListeners.clear() }
                }
                listeners.forEach { it.onReady() }
            }
        } catch (t: Throwable) {
            // Throwable is caught so nothing reaches the app; the report runs on IO.
            AppLogger.error("AppnextSDK", "initialize failed: $t")
            GlobalScope.launch(Dispatchers.IO) { CrashReportTask(t).run() }
        }
    }

    /** Tells the listener once the SDK has finished initializing, at once when it already has. */
    internal fun addReadyListener(listener: ReadyListener) {
        val now = synchronized(readyListeners) { ready.also { if (!it) readyListeners.add(listener) } }
        if (now) listener.onReady()
    }

    /** Asks Google Play services for the advertising id; throws on the main thread or without them. */
    fun getGAID(context: Context): String =
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: "00000000-0000-0000-0000-000000000000"

    fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    fun getUserAgent(): String = userAgent

    /** Stores the user's consent; offer requests carry it. */
    fun setConsent(context: Context, consent: Boolean) {
        try {
            CounterPreferences(context.applicationContext).saveConsent(consent)
        } catch (e: Exception) {
            // When saving fails, the consent is not stored and the failure is only reported.
            GlobalScope.launch(Dispatchers.IO) { ConsentErrorReportTask(e).run() }
        }
    }
}
