/*
 * Drives the SDK against the fake server of SdkTest and checks the requests it records: what the
 * tracking, analytics, crash, bns and offers calls carry, and when they are held back. Most tests
 * call initSdk first, act through the repository or the reporting classes, then poll with waitFor,
 * because the sending happens on background coroutines. The last tests exercise the event counter,
 * event database and debug inspector directly, without the server.
 */
package analytics

import android.content.pm.ApplicationInfo
import ad.suggestedapps.ReportInitErrorCoroutine
import ad.suggestedapps.ReportLoadErrorCoroutine
import app.cache.EventDatabase
import app.counter.CounterErrorLogger
import app.debug.ConsentErrorReportTask
import app.debug.CrashReportTask
import app.debug.DebugInspector
import app.filter.AdFilterRegistry
import app.lambda.NativeType
import app.prefs.CounterPreferences
import app.repository.CrashReporter
import com.appnext.adunits.interstitial.Interstitial
import com.appnext.core.AppnextError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.model.AnalyticsEvent
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.SuggestAppsConfigResponse
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testsupport.SdkTest

@RunWith(RobolectricTestRunner::class)
class ReportingTest : SdkTest() {
    /**
     * A getter read afresh on each use, so it sees the repository built by the latest initSdk
     * rather than one captured when the test object was made.
     */
    private val repository get() = AppnextSDK.getInstance().sdkRepository

    /**
     * The key is set before initSdk. Afterwards it is set to the opposite of value, whatever it
     * held before: after withConfig with "false", the server holds "true".
     */
    private fun withConfig(key: String, value: String, test: () -> Unit) {
        server.setConfig(key, value)
        try {
            initSdk()
            test()
        } finally {
            server.setConfig(key, if (value == "true") "false" else "true")
        }
    }

    @Test
    fun nativeAppsImpressionsAndClicks() {
        initSdk()
        var loaded = 0
        // Two loads of one placement with different postbacks. Each waits for its own success
        // before the next starts, so the second can be answered from what the first cached.
        listOf("pb-one", "pb-two").forEachIndexed { i, postback ->
            AdFilterRegistry.getInstance().loadAds(context, "placement-native", postback, object : AdCallbacks {
                override fun onAdsLoadedSuccessfully() { loaded++ }
                override fun onAdsLoadedError(error: AppnextError) {}
                override fun onViewLoadedSuccessfully() {}
                override fun onAdClicked(packageName: String) {}
                override fun onAdImpressionReceived(packageName: String) {}
                override fun onViewError(error: AppnextError) {}
            }, NativeType.INSTANCE, null)
            waitFor { loaded == i + 1 }
        }
        // Only the first load reached the server; the second was served from the cache, which
        // holds three apps.
        assertEquals(1, server.requests("offers").size)
        assertEquals(3, repository.getNativeApps("placement-native").size)
        repository.sendImpression("4001", "placement-native")
        // 9999 is not among the cached apps and sends nothing, so only two tracking requests
        // arrive: the impression and the click for 4001.
        repository.sendImpression("9999", "placement-native")
        repository.sendClick("4001", "placement-native")
        waitFor { server.requests("tracking").size == 2 }
        assertEquals(setOf("/track/imp/4001", "/click/4001"), server.requests("tracking").map { it["path"] }.toSet())
        // Both carry the postback of the latest load, pb-two, not the one in force when the apps
        // were fetched.
        server.requests("tracking").forEach { assertEquals("pb-two", it["q"]); assertEquals("native", it["layout"]) }
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // The tracked click on 4001 went out as a request and opened nothing.
        assertNull(application.nextStartedActivity)
        // The click on 4003 takes the other path: it starts an activity, and its URL has q and
        // layout empty instead of the postback and layout.
        repository.sendClick("4003", "placement-native")
        assertEquals("https://apps.example.com/translator?q=&layout=", application.nextStartedActivity.dataString)
    }

    @Test
    fun analyticsEventsReachTheServerWithAGrowingCounter() {
        initSdk()
        AnalyticsReporter.reportEvent(context, "ad_shown", answer = "yes", action = "show")
        // Waiting for the first send before reporting the second fixes the order of the two
        // requests for the destructuring below.
        waitFor { server.requests("analytics").size == 1 }
        AnalyticsReporter.reportEvent(context, "ad_clicked", action = "click", auid = "1002")
        waitFor { server.requests("analytics").size == 2 }
        val (first, second) = server.requests("analytics")
        // The counter starts at 1 in this test and rises by one per event, whatever the event's
        // name; the second event leaves answer out and carries an auid.
        assertEquals(listOf("ad_shown", "yes", "show", "1"), listOf(first["events"], first["answer"], first["action"], first["event_counter"]))
        assertEquals(listOf("ad_clicked", "click", "1002", "2"), listOf(second["events"], second["action"], second["auid"], second["event_counter"]))
        // pid is the host app's package and vid the SDK version, as the payload's getters map
        // them.
        assertEquals(context.packageName, first["pid"])
        assertEquals("3.0.0.16", first["vid"])
        assertTrue(first.containsKey("brand") && first.containsKey("model") && first.containsKey("osid"))
    }

    @Test
    fun analyticsOffInTheConfigSendsNothing() = withConfig("shouldReportAnalytics", "false") {
        AnalyticsReporter.reportEvent(context, "ad_shown")
        // A config saved through the repository applies to the next report without another server
        // sync.
        repository.saveConfig(SuggestAppsConfigResponse(shouldReportAnalytics = true), NativeType.INSTANCE)
        AnalyticsReporter.reportEvent(context, "back_on")
        waitFor { server.requests("analytics").any { it["events"] == "back_on" } }
        assertEquals(listOf(listOf("back_on", "1")), server.requests("analytics").map { listOf(it["events"], it["event_counter"]) })
    }

    @Test
    fun anEventWaitsWhileTheServerIsDown() {
        initSdk()
        // Points the SDK at an address where nothing answers, so the send fails. Because the
        // property is read again later, setting it back reaches the fake server.
        System.setProperty("appnext.server", "http://127.0.0.1:1")
        AnalyticsReporter.reportEvent(context, "while_down")
        // The failed event stays in the database instead of being lost.
        waitFor { EventDatabase(context).loadBatch().isNotEmpty() }
        System.setProperty("appnext.server", server.baseUrl())
        AnalyticsReporter.reportEvent(context, "back_up")
        // The next report also sends the stored event, in no fixed order, hence the set; the
        // database is emptied afterwards.
        waitFor { server.requests("analytics").size == 2 }
        assertEquals(setOf("while_down", "back_up"), server.requests("analytics").map { it["events"] }.toSet())
        waitFor { EventDatabase(context).loadBatch().isEmpty() }
    }

    @Test
    fun crashReportsNameTheirModuleAndCarryTheDevice() = runBlocking {
        initSdk()
        // Each reporter runs directly and in order, and the loop below indexes the reports by that
        // order: report i must name its module and carry the message m followed by i + 1, plus the
        // SDK version.
        CrashReporter.report(CrashReport(moduleName = "direct", errorMessage = "m1"))
        CrashReportTask(RuntimeException("m2")).run()
        ConsentErrorReportTask(Exception("m3")).run()
        ReportInitErrorCoroutine(RuntimeException("m4")).report()
        ReportLoadErrorCoroutine(RuntimeException("m5")).report()
        CounterErrorLogger(RuntimeException("m6")).run()
        // Every crash request must have a data field, or the !! fails the test.
        val reports = server.requests("crash").map { it["data"]!! }
        listOf("direct", "AppnextSDK_initialize", "setConsent", "AppnextSuggestedAppsWiderView_initCustomWebView",
            "AppnextSuggestedAppsWiderView_load", "AnalyticsEventCounterManager").forEachIndexed { i, name ->
            assertTrue(reports[i], reports[i].contains(name) && reports[i].contains("m${i + 1}") && reports[i].contains("3.0.0.16"))
        }
        // Only the first report, sent through CrashReporter after initSdk, is checked for the
        // device id.
        assertTrue(reports[0].contains("00000000-0000-0000-0000-000000000000"))
    }

    @Test
    fun bnsSendsTheJoinedBidsOnceWhenRequestsAreUnique() = withConfig("uniqueRequestEnabled", "true") {
        runBlocking {
        // With uniqueRequestEnabled on, an identical second call still returns true but sends
        // nothing, and an empty bid list returns false without a request. The single request joins
        // the bids with a comma.
        assertTrue(repository.sendBns("aid1", arrayListOf("b1", "b2"), "sender"))
        assertTrue(repository.sendBns("aid1", arrayListOf("b1", "b2"), "sender"))
        assertFalse(repository.sendBns("aid1", arrayListOf(), "sender"))
        assertEquals(listOf("b1,b2"), server.requests("bns").map { it["bids"] })
        }
    }

    @Test
    fun consentTravelsWithTheNextOffersRequest() {
        initSdk()
        // Consent saved before the load is read when the offers request is built and sent as the
        // text false; single also checks that the interstitial made exactly one offers request.
        AppnextSDK.getInstance().setConsent(context, false)
        Interstitial("placement-interstitial").loadAds(context)
        waitFor { server.requests("offers").isNotEmpty() }
        assertEquals("false", server.requests("offers").single()["consent"])
    }

    @Test
    fun theDebugInspectorTurnsOnOnlyForADebuggableApp() {
        // Debug mode is refused while the app is not debuggable, and a log call then writes
        // nothing.
        DebugInspector.setDebugMode(context, true)
        assertFalse(DebugInspector.debugEnabled)
        DebugInspector.logAdLoad("interstitial", "p1", "data")
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // Once the debuggable flag is set, enabling twice still logs the enabled notice once, and
        // logAdLoad writes three lines: the unit, the placement and the data.
        DebugInspector.setDebugMode(context, true)
        DebugInspector.setDebugMode(context, true)
        DebugInspector.logAdLoad("interstitial", "p1", "data")
        val logs = ShadowLog.getLogsForTag("AppnextSDK-Inspector").map { it.msg }
        assertEquals(1, logs.count { it.contains("Debug Mode Enabled") })
        assertEquals(listOf("[AD_LOAD] adUnit=interstitial", "[AD_LOAD] placementId=p1", "[AD_LOAD] data"), logs.drop(1))
        // Switched off again so the mode is not left on for later tests.
        DebugInspector.setDebugMode(context, false)
    }

    @Test
    fun theEventCounterWrapsAround() {
        // From Int.MAX_VALUE the next counter wraps to 1 rather than going negative, and counting
        // resumes from there.
        CounterPreferences(context).saveCounter(Int.MAX_VALUE)
        assertEquals(1, EventCounter.getNextCounter(context))
        assertEquals(2, EventCounter.getNextCounter(context))
    }

    @Test
    fun theEventDatabaseHandsOutFiftyOldestFirstAndDeletes() {
        val database = EventDatabase(context)
        // All 55 events are inserted with id 0, yet deleteByIds removes 50 rows, so the database
        // assigns its own ids; each counter equals the event's index.
        repeat(55) {
            database.insertEvent(AnalyticsEvent(0, "e$it", "t", "", "", "", "", "", "", it, "", "", "", "", "", ""))
        }
        val batch = database.loadBatch()
        // A batch is at most 50 events, oldest first; deleting them by id leaves exactly the last
        // five.
        assertEquals((0 until 50).map { "e$it" }, batch.map { it.eventId })
        assertEquals(50, database.deleteByIds(batch.map { it.id }))
        assertEquals((50 until 55).map { "e$it" }, database.loadBatch().map { it.eventId })
    }
}
