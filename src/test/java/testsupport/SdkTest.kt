package testsupport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.appnext.nexdk.AppnextSDK
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import standin.StandInAdServer

/**
 * Base of the SDK's Robolectric tests: one stand-in ad server for the JVM, the server setting
 * pointing at it, and the SDK singleton (and its event database) set back before each test.
 */
abstract class SdkTest {
    lateinit var context: Context

    companion object {
        val server: StandInAdServer by lazy {
            StandInAdServer().start(0).also { System.setProperty("appnext.server", it.baseUrl()) }
        }
    }

    @Before
    fun resetSdk() {
        server.clear()
        context = RuntimeEnvironment.getApplication()
        app.di.ServiceLocator.provider = null
        for (name in listOf("initialized", "ready")) {
            AppnextSDK::class.java.getDeclaredField(name).apply { isAccessible = true }
                .setBoolean(AppnextSDK.getInstance(), false)
        }
    }

    /** Initializes the SDK and waits until the server's config has been saved. */
    fun initSdk() {
        AppnextSDK.getInstance().initialize(context)
        waitFor { context.getSharedPreferences("appnext_config_sync", 0).contains("config_time") }
    }

    /** Runs the main looper, its clock 10 ms on a turn, until the condition holds; fails after ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(5)
        }
    }

    /** Builds the activity the SDK last started, from its intent. */
    fun <T : Activity> launched(type: Class<T>, intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity): T =
        Robolectric.buildActivity(type, intent).setup().get()
}
