/*
 * Covers WelcomeUI from launch to MainActivity. This includes the privacy CommonDialog with its
 * two links, disagreeing, and the permission loop through retry and settings dialogs. It also
 * includes the start call, whose answer stores start time, device id, newest version and ads, with
 * a forced update that holds the screen and a wait of about a second before main. The rest are
 * retries of failed start calls three seconds apart, the ad countdown, outside links passed
 * through BlankActivity, and back press. Looper time is moved with idle, while network answers
 * arrive asynchronously and are awaited with waitFor. opened and nextStarted consume each start,
 * so assertions read starts in the order they happened.
 */
package com.cyvadex.dning

import android.Manifest.permission.*
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.cyvadex.dning.dialog.CommonDialog
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.module.bean.StartRet
import com.cyvadex.dning.network.ApiService
import com.cyvadex.dning.network.Response
import com.cyvadex.dning.stub.ApiServer
import com.cyvadex.dning.ui.activity.BlankActivity
import com.cyvadex.dning.ui.activity.WelcomeUI
import com.cyvadex.dning.web.WebTextUI
import io.reactivex.Observable
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.net.ConnectException
import java.time.Duration
import java.util.concurrent.Semaphore

@RunWith(RobolectricTestRunner::class)
class WelcomeTest : AppTest() {

    private val main = MainActivity::class.java.name
    /**
     * Moves the paused main looper's clock forward by ms, running every post that falls due within
     * it.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun opened(): String? = nextStarted()?.component?.className
    /**
     * The launcher activity must be WelcomeUI, or the cast throws.
     */
    private fun welcome() = launchFromLauncher().get() as WelcomeUI
    private fun phoneGranted() = shadowOf(app).grantPermissions(READ_PHONE_STATE)
    private fun privacy(w: WelcomeUI) =
        w.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single().requireView()
    private fun WelcomeUI.tap(id: Int) = privacy(this).findViewById<View>(id).performClick()
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    /**
     * Checks the button's label before clicking it, so the wrong dialog fails here.
     */
    private fun tapDialog(id: Int, label: String) =
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).run { assertEquals(label, text); performClick() }
    /**
     * Pairs the link with the isPush flag, which counts as false when absent.
     */
    private fun Intent.link() = dataString to getBooleanExtra("isPush", false)

    @Test
    fun privacyDialogLinksDisagreeAndPermissionRetries() {
        val first = welcome()
        first.tap(R.id.tv_disagree)
        // Disagreeing finishes the screen and leaves no activity running.
        assertTrue(first.isFinishing && app.activityCount == 0)

        val w = welcome()
        val tv = privacy(w).findViewById<TextView>(R.id.tv_protocol_content)
        val s = tv.text as Spanned
        assertTrue(s.startsWith("感谢您信任并使用dningApp"))
        // Sorting by start position puts the links in text order.
        val spans = s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) }
        assertEquals(listOf("《用户服务协议》", "《隐私协议》"), spans.map { s.substring(s.getSpanStart(it), s.getSpanEnd(it)) })
        spans.forEachIndexed { i, span ->
            idle(600)
            span.onClick(tv)
            val page = nextStarted()!!
            // The links open WebTextUI with type 1 and then type 2, the index plus one.
            assertEquals(WebTextUI::class.java.name to i + 1, page.component!!.className to page.getIntExtra("type", 0))
        }

        // The newest request; assertNotSame against an earlier one shows that a new request was
        // made.
        val asked = { shadowOf(w).lastRequestedPermission }
        fun answer(result: Int) = asked().let {
            // the framework's dispatch of an answer ends the pending request first
            ReflectionHelpers.setField(w, "mHasCurrentPermissionsRequest", false)
            // Answers request code 1010 with the same result for every permission asked.
            w.onRequestPermissionsResult(1010, it.requestedPermissions, IntArray(it.requestedPermissions.size) { result })
        }
        w.tap(R.id.tv_agree)
        val ask = asked()
        // Agreeing asks for these four permissions in this order.
        assertEquals(listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            ask.requestedPermissions.toList())
        answer(PERMISSION_DENIED)
        // The first denial shows a dialog whose button asks again.
        assertEquals("应用运行必须获取相应权限哦\n请点击按钮重试", dialogText(R.id.dialog_message))
        tapDialog(R.id.dialog_positive, "重试")
        assertNotSame(ask, asked())

        answer(PERMISSION_DENIED)
        val msg = dialogText(R.id.dialog_message)
        // The second denial lists the three permission groups and offers the settings screen.
        assertTrue(msg, listOf("获取手机信息", "读写手机存储", "获取定位信息").all { msg.contains(it) })
        tapDialog(R.id.dialog_positive, "立即前往设置中心")
        val settings = nextStarted()!!
        // The settings screen opens on this app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:com.cyvadex.dning", settings.action to settings.dataString)

        val before = asked()
        Thread.sleep(1300) // the double-tap guard reads real time
        w.tap(R.id.tv_agree)
        assertNotSame(before, asked())
        answer(PERMISSION_DENIED)
        val again = asked()
        // The negative button says permission was already given, and asks again.
        tapDialog(R.id.dialog_negative, "我已获取权限")
        assertNotSame(again, asked())
        shadowOf(app).grantPermissions(*asked().requestedPermissions)
        answer(PERMISSION_GRANTED)
        // With everything granted the start call proceeds, and the device id shows it answered.
        waitFor { UserInfoModel.getDeviceId().isNotEmpty() }
        assertTrue(w.supportFragmentManager.fragments.none { it is CommonDialog })
    }

    @Test
    fun recreatedWhilePrivacyDialogShowsHasOneFilledDialog() {
        val c = launchFromLauncher()
        // Recreating while the dialog is up must still leave exactly one dialog, with its text
        // filled in.
        c.recreate()
        idle(0)
        val text = privacy(c.get() as WelcomeUI).findViewById<TextView>(R.id.tv_protocol_content).text
        assertTrue(text.startsWith("感谢您信任并使用dningApp"))
    }

    @Test
    fun startStoresAnswerForceUpdateStopsFirstOpenGoesToMainAfterOneSecond() {
        phoneGranted()
        // The forced update's archive URL is never downloaded in this test.
        ApiServer.setForceVersion("9.0.0", "必须更新", "http://127.0.0.1/a.apk")
        welcome()
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("发现新版本 9.0.0", dialogText(R.id.dialog_title))
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        idle(5000)
        assertNull(opened())
        // Under a forced update nothing opens, and no start time is stored.
        assertEquals(0L, UserInfoModel.getLastStartTime())

        ApiServer.setForceVersion(null, null, null)
        ApiServer.setNewestVersion("1.2.0", "新版", null)
        // The ad's jump link is stored with the answer.
        ApiServer.setAds(ApiServer.Ad("7", "http://127.0.0.1/ad.png", "dning://app/mine"))
        welcome()
        waitFor { UserInfoModel.getLastStartTime() > 0 }
        // The start time is stored in seconds and must lie within a minute of now.
        assertTrue(Math.abs(UserInfoModel.getLastStartTime() - System.currentTimeMillis() / 1000) < 60)
        assertTrue(UserInfoModel.getDeviceId().startsWith("dev-"))
        assertEquals("1.2.0", UserInfoModel.getNewVersion())
        assertEquals("dning://app/mine", UserInfoModel.getAdInfo().single().jump_url)
        // Main opens between 900 and 1100 ms of looper time after the answer is stored.
        idle(900)
        assertNull(opened())
        idle(200)
        assertEquals(main, opened())
        // Reaching main clears the first-open flag.
        assertFalse(UserInfoModel.isFirstOpen())
    }

    @Test
    fun startErrorsAndEmptyDeviceIdRetryOnceAfterThreeSeconds() {
        phoneGranted()
        val real = App.xtmService
        // Builds an answer with the given code; only 200 carries a StartRet, and that one is
        // empty, so no device id comes back.
        fun answer(code: Int) = Observable.just(Response<StartRet>().apply { this.code = code; data = StartRet().takeIf { code == 200 } })
        // Calls are answered in this order: connection error, 500, empty 200, then the real
        // service.
        val answers = ArrayDeque(listOf({ Observable.error(ConnectException()) }, { answer(500) }, { answer(200) }, { real.start() }))
        var calls = 0
        // an answer is let through only once the test's clock stands still (no overlap with idleFor)
        val gate = Semaphore(0)
        App.xtmService = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, _, _ ->
            calls++; answers.removeFirst().let { next -> Observable.defer { gate.acquire(); next() } }
        } as ApiService

        welcome()
        gate.release()
        // The first answer is a connection error, which shows the network toast.
        waitFor { lastToast() == "咦？网络开小差了？\n快去检查一下网络设置吧" }
        for (n in 2..4) {
            // Each retry comes three seconds later: after 2900 ms the count is unchanged, and
            // after 200 more it has risen.
            idle(2900)
            assertEquals(n - 1, calls)
            idle(200)
            assertEquals(n, calls)
            gate.release()
            // an answer reaching BaseObserver.onNext stores a server-time offset
            if (n < 4) waitFor { UserInfoModel.getServiceTimeDiff() != 0L }.also { UserInfoModel.setServiceTimeDiff(0) }
        }
        // Only the real service's answer stores a device id.
        waitFor { UserInfoModel.getDeviceId().isNotEmpty() }
        idle(1100)
        assertEquals(main, opened())
        idle(10000)
        // No further calls follow, four in all.
        assertEquals(4, calls)
    }

    @Test
    fun adSplashCountsDownThenSkipOrImageTapOpenMain() {
        phoneGranted()
        // Not a first open, so the ad splash is shown.
        UserInfoModel.setFirstOpen(false)
        ApiServer.setAds(ApiServer.Ad("7", ApiServer.put("ad.png", ByteArray(8)), "dning://app/mine"))
        fun adShown(id: Int) = welcome().findViewById<View>(id).also { v ->
            waitFor { v.rootView.findViewById<View>(R.id.tv_ad_count_down).visibility == View.VISIBLE }
        }
        val label = adShown(R.id.tv_ad_count_down) as TextView
        // The label counts 3, 2, 1, then still shows 1 one second later; main opens only after the
        // fourth second.
        for (n in listOf(3, 2, 1, 1)) {
            assertEquals("跳过广告 $n", label.text.toString())
            assertNull(opened())
            idle(1000)
        }
        // Timing out opens main with no link.
        assertEquals(main to null, nextStarted()!!.run { component!!.className to data })

        // Tapping the countdown skips straight to main.
        adShown(R.id.tv_ad_count_down).performClick()
        idle(0)
        assertEquals(main, opened())

        adShown(R.id.iv_ad).performClick()
        idle(0)
        // Tapping the image opens main with the ad's jump link as its data.
        assertEquals("dning://app/mine", nextStarted()!!.dataString)
    }

    @Test
    fun linkFromOutsideGoesThroughWelcomeToMainAndIsRoutedOnce() {
        // Creates BlankActivity with the given intent and returns what it started, or null.
        fun blank(i: Intent): Intent? {
            Robolectric.buildActivity(BlankActivity::class.java, i.setClass(app, BlankActivity::class.java)).create()
            return nextStarted()
        }
        // A VIEW link is passed to WelcomeUI as data, with isPush false.
        val link = blank(Intent(Intent.ACTION_VIEW, Uri.parse("dning://app/x")))!!
        assertEquals(WelcomeUI::class.java.name, link.component!!.className)
        assertEquals("dning://app/x" to false, link.link())
        // A link in the "Push_Url" or "url" extra is passed as data with isPush true.
        for (key in listOf("Push_Url", "url")) {
            assertEquals("dning://app/$key" to true, blank(Intent().putExtra(key, "dning://app/$key"))!!.link())
        }

        phoneGranted()
        UserInfoModel.setFirstOpen(false)
        // WelcomeUI started from such an intent hands the link on to main.
        launch(WelcomeUI::class.java, blank(Intent().putExtra("url", "dning://app/new"))!!)
        var toMain: Intent? = null
        waitFor { nextStarted().also { toMain = it } != null }
        assertEquals("dning://app/new" to true, toMain!!.link())

        val home = launch(MainActivity::class.java, toMain!!)
        // Main routes the unknown app path, which shows the install-newer-version toast.
        assertEquals("请安装新版后重试", lastToast())
        val toasts = ShadowToast.shownToastCount()
        home.pause().resume()
        // Pausing and resuming does not route the link a second time.
        assertEquals(toasts, ShadowToast.shownToastCount())
        // With main already launched, a new outside link through BlankActivity starts nothing.
        assertNull(blank(Intent(Intent.ACTION_VIEW, Uri.parse("dning://app/y"))))
    }

    @Test
    fun backFromWelcomeLeavesNothingQueued() {
        phoneGranted()
        val w = welcome()
        waitFor { UserInfoModel.getDeviceId().isNotEmpty() }
        w.onBackPressed()
        idle(5000)
        // Going back from welcome leaves no start to main queued, even five seconds later.
        assertNull(opened())
    }
}
