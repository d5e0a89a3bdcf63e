package com.cyvadex.dning

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.cyvadex.dning.stub.ApiServer
import com.umeng.analytics.MobclickAgent
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Base of the app's tests: the API-server stand-in runs before the app is created (Config reads its
 * URL once), and each test starts with no cached engine, events or server state.
 */
abstract class AppTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            ApiServer.start()
        }
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun cleanState() {
        ApiServer.reset()
        MobclickAgent.clear()
        FlutterEngineCache.getInstance().clear()
    }

    /** Runs the main looper, letting background work land, until [done] holds. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (!done()) {
            if (System.nanoTime() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun lastToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** The next activity the app started, of any kind. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Starts the activity as Android would: created, started, resumed and visible. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    /** The manifest's launcher activity, started from its launcher intent. */
    fun launchFromLauncher(): ActivityController<out Activity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(cls, intent)
    }
}
