/*
 * Drives MainActivity under Robolectric and checks the Dart side through the cached engine's
 * messenger. Calls are delivered on the app's method channel, and the messages the app sends back
 * are read from the recorded invocations. openMain follows a first start from the launcher until a
 * device id is stored, then launches the activity the welcome screen started. The tests cover
 * engine caching, forwarding of activity events to plug-ins, links, device id, analytics events,
 * notification state, web-page routing and the invite code read from the clipboard.
 */
package com.cyvadex.dning

import android.Manifest
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentCallbacks2
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.web.AppWebActivity
import com.umeng.analytics.MobclickAgent
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    private val channel = "com.pages.flutter.iOSTest.demo"
    /**
     * Looked up by its cache key on each read, so a test can compare the engine across two
     * activities.
     */
    private val engine get() = FlutterEngineCache.getInstance().get("io.flutter")!!
    private val dart get() = engine.dartExecutor.binaryMessenger

    /** A new user's start: WelcomeUI's start request, then MainActivity as WelcomeUI opens it. */
    private fun openMain(): ActivityController<MainActivity> {
        // Granted before the welcome screen starts, so the start flow finds the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        launchFromLauncher()
        // waitFor runs the main looper until the stored device id is non-empty. One more second of
        // looper time then lets the welcome screen start MainActivity, whose intent nextStarted
        // returns.
        waitFor { UserInfoModel.getDeviceId().isNotEmpty() }
        idle(1)
        return launch(MainActivity::class.java, nextStarted()!!)
    }

    private fun idle(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    /**
     * Each pair becomes one argument of the MethodCall, and the reply is read straight from what
     * deliver returns.
     */
    private fun call(method: String, vararg args: Pair<String, String>) = dart.deliver(channel, MethodCall(method, mapOf(*args)))
    /**
     * The arguments of every call the app sent to Dart under this method name, in the order they
     * were sent.
     */
    private fun sent(method: String) = dart.invocations.filter { it.method == method }.map { it.arguments }

    @Test
    fun engineCachedOnceAndFragmentHearsTheActivity() {
        val first = openMain()
        val engine = engine
        // Destroying the first activity and launching a second one checks that the engine stays in
        // the cache and is not made again.
        first.pause().stop().destroy()
        val c = launch(MainActivity::class.java)
        val main = c.get()
        assertSame(engine, this.engine)
        // Only one setInitialRoute across both activities shows that the second activity reused
        // the cached engine without routing it again.
        assertEquals(1, sent("setInitialRoute").size)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fl_content) is FlutterFragment)
        val heard = mutableListOf<String>()
        // A plug-in added while an activity is attached gets onAttachedToActivity at once, so its
        // listeners hear the events that follow.
        engine.plugins.add(object : FlutterPlugin, ActivityAware {
            override fun onAttachedToEngine(b: FlutterPlugin.FlutterPluginBinding) {}
            override fun onDetachedFromEngine(b: FlutterPlugin.FlutterPluginBinding) {}
            override fun onAttachedToActivity(b: ActivityPluginBinding) {
                b.addActivityResultListener { r, c, _ -> heard += "result $r $c"; true }
                b.addRequestPermissionsResultListener { r, _, g -> heard += "perm $r ${g[0]}"; true }
                b.addOnNewIntentListener { heard += "intent ${it.action}"; true }
                b.addOnUserLeaveHintListener { heard += "leave" }
            }
            override fun onDetachedFromActivityForConfigChanges() {}
            override fun onReattachedToActivityForConfigChanges(b: ActivityPluginBinding) {}
            override fun onDetachedFromActivity() {}
        })
        // Back and trim memory go to Dart as popRoute and memoryPressure, not to the plug-in
        // listeners, as the counts below show.
        main.onBackPressed()
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        c.newIntent(Intent("x")).userLeaving()
        val asked = Intent("pick")
        main.startActivityForResult(asked, 7)
        shadowOf(main).receiveResult(asked, 3, null)
        main.onRequestPermissionsResult(200, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        // Order and contents of what the activity forwarded to plug-ins: the new intent, the leave
        // hint, the activity result (request 7, result 3) and the permission result (request 200,
        // grant 0).
        assertEquals(listOf("intent x", "leave", "result 7 3", "perm 200 0"), heard)
        assertEquals(1, sent("popRoute").size)
        // Two resumed messages, matching the two activities resumed in this test.
        assertEquals(2, sent("AppLifecycleState.resumed").size)
        assertEquals(1, sent("memoryPressure").size)
    }

    @Test
    fun recreatedKeepsOneFragmentAndANewLinkIsRouted() {
        // recreate() destroys and rebuilds the activity. Finding exactly one FlutterFragment
        // afterwards shows the restored fragment is not joined by a second one.
        val c = openMain().recreate()
        assertEquals(1, c.get().supportFragmentManager.fragments.count { it is FlutterFragment })
        // A new intent carrying a link, delivered while the activity is paused, leads to an
        // activity being started with the link in its url extra.
        c.pause().newIntent(Intent(app, MainActivity::class.java).setData(Uri.parse("https://pages.example/n"))).resume()
        assertEquals("https://pages.example/n", nextStarted()!!.getStringExtra("url"))
    }

    @Test
    fun getDeviceIdAnswersTheStoredId() {
        openMain()
        // The reply is the id stored during openMain.
        val id = call("getDeviceId").result as String
        assertTrue(id.startsWith("dev-") && id == UserInfoModel.getDeviceId())
    }

    @Test
    fun umengStatisticsRecordsEventsWithAnId() {
        openMain()
        // Clearing after openMain drops any events the start flow recorded, so only this test's
        // calls are counted.
        MobclickAgent.clear()
        call("umengStatistics", "eventId" to "e1", "parameter" to "p")
        // An empty eventId is not recorded, so only e1 with its parameter map remains.
        call("umengStatistics", "eventId" to "", "parameter" to "q")
        assertEquals("[Event{e1, {parameter=p}}]", MobclickAgent.getEvents().toString())
    }

    @Test
    fun notificationSwitchReadPushedAndOpened() {
        val c = openMain()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Each call reads the current system setting, so turning notifications off changes the
        // next answer.
        assertEquals(true, call("getNotificationSwitch").result)
        nm.setNotificationsEnabled(false)
        assertEquals(false, call("getNotificationSwitch").result)
        // Each resume sends updateNotificationSwitch: true from openMain's first resume, then
        // false from this resume after notifications were turned off.
        c.pause().resume()
        assertEquals(listOf(true, false), sent("updateNotificationSwitch"))
        // Expected to open the system notification settings for this app's package.
        call("jumpNotificationSwitchView")
        val i = nextStarted()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.action)
        assertEquals(app.packageName, i.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun jumpCommonWebPageByType() {
        openMain()
        val url = "http://pages.example/a"
        // With no type the call is answered with error code 201.
        assertEquals("201", call("jumpCommonWebPage", "title" to "t", "key" to url).errorCode)
        call("jumpCommonWebPage", "type" to "1", "key" to url)
        // Type 1 without a title starts nothing.
        assertNull(nextStarted())
        // Type 2 with a title opens AppWebActivity, and its toolbar shows that title.
        call("jumpCommonWebPage", "type" to "2", "title" to "标题", "key" to url)
        val web = launch(AppWebActivity::class.java, nextStarted()!!).get()
        assertEquals("标题", web.findViewById<TextView>(R.id.toolbar_title).text.toString())
        call("jumpCommonWebPage", "type" to "1", "title" to "t", "key" to "https://pages.example/b")
        val other = nextStarted()!!
        assertEquals(AppWebActivity::class.java.name, other.component!!.className)
        assertEquals("https://pages.example/b", other.getStringExtra("url"))
        call("jumpCommonWebPage", "type" to "1", "title" to "t", "key" to "dning://app/nope")
        assertEquals("请安装新版后重试", lastToast())
    }

    @Test
    fun inviteCodeFromShareInfoAfterFiveSeconds() {
        val clip = app.getSystemService(ClipboardManager::class.java)
        // Clipboard text holding JSON with a content field is read as share info, and X is the
        // invite code.
        clip.setPrimaryClip(ClipData.newPlainText("", "{\"content\":\"X\"}"))
        val c = openMain()
        // At 4.9 seconds nothing has been sent. One more second passes the five-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertEquals(0, sent("getInviteCode").size)
        idle(1)
        // This single start sends the code twice.
        assertEquals(listOf("X", "X"), sent("getInviteCode"))
        for (text in listOf("{}", "", "明天下午3点开会")) { // ordinary text: no share info, no crash
            clip.setPrimaryClip(ClipData.newPlainText("", text))
            c.pause().resume()
            idle(6)
        }
        // None of the clipboard texts in the loop gives an invite code, so the count stays at the
        // two sent above.
        assertEquals(2, sent("getInviteCode").size)
    }
}
