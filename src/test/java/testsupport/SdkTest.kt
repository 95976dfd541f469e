package testsupport

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.appnext.nexdk.AppnextSDK
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import standin.StandInAdServer

/**
 * Base of the SDK's Robolectric tests: one stand-in ad server for the JVM, the server setting
 * pointing at it, and the SDK singleton set back to not initialized before each test.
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

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(5)
        }
    }
}
