/*
 * Tests the request path and shared helpers against ToolbarActivity screens. Obs records the
 * response its BaseObserver base has handled. feed pushes one made-up Response through
 * RequestHelper.requestWithDelay and waits for it, so the toast, login state and next activity can
 * be checked afterwards. The other tests cover the HTTP cache files, stored UserInfoModel values,
 * toolbar theming, buttons, loading dialog and permission checks, and widgets such as the click
 * guard, app bar limit, toast style and notification clearing.
 */
package com.cyvadex.dning

import android.Manifest.permission.*
import android.app.*
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.ColorDrawable
import android.view.*
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.cyvadex.dning.a.ToolbarActivity
import com.cyvadex.dning.b.Config
import com.cyvadex.dning.module.UserInfoModel as U
import com.cyvadex.dning.module.bean.StartRet
import com.cyvadex.dning.module.bean.UserInfoRet
import com.cyvadex.dning.network.*
import com.cyvadex.dning.network.cache.*
import com.cyvadex.dning.ui.activity.WelcomeUI
import com.cyvadex.dning.util.DisplayUtil
import com.cyvadex.dning.util.ToastUtil
import com.cyvadex.dning.web.WebTextUI
import com.cyvadex.dning.wiget.*
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PipelineTest : AppTest() {

    /**
     * With load set, the base shows the loading dialog as soon as the observer is built. With
     * toast set, a response's message is shown as a toast.
     */
    private class Obs(v: ToolbarActivity, load: Boolean = false, toast: Boolean = false) :
        BaseObserver<StartRet>(v, load, toast) {
        var got: Response<StartRet>? = null
        /**
         * super.onNext runs first, so by the time got is set the base has finished its toasts and
         * logout.
         */
        override fun onNext(t: Response<StartRet>) { super.onNext(t); got = t }
    }

    private fun feed(v: ToolbarActivity, code: Int, toast: Boolean = false, cache: Boolean = false) {
        val r = Response<StartRet>().apply { this.code = code; message = "m$code"; isCache = cache }
        // The response arrives asynchronously, so the test waits until the observer has seen it
        // before checking its effects.
        Obs(v, toast = toast).also { RequestHelper.requestWithDelay(Observable.just(r), it); waitFor { it.got != null } }
    }

    @Test
    fun requestPipeline() {
        val c = launch(WebTextUI::class.java)
        val v = c.get()
        val ok = Obs(v, load = true)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // A start request through the app's service to ApiServer. Its answer also sets the time
        // offset checked below.
        RequestHelper.requestWithDelay(App.getXtmService().start(), ok)
        waitFor { ok.got != null }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The stand-in runs on this clock and answers in seconds: the offset is within a second or two.
        assertEquals(0.0, U.getServiceTimeDiff() + 0.0, 2000.0)
        // An error code without toast=true shows nothing.
        feed(v, 400)
        assertNull(lastToast())
        feed(v, 400, toast = true)
        assertEquals("m400", lastToast())
        val diff = U.getServiceTimeDiff()
        // A cached response shows the error toast and leaves the time offset unchanged.
        feed(v, 200, cache = true)
        assertEquals("咦？网络开小差了？\n快去检查一下网络设置吧" to diff, lastToast() to U.getServiceTimeDiff())
        U.setToken("tok")
        U.setUserId("u1")
        // Code 551 logs the user out, clears the user id, shows a toast and starts WelcomeUI.
        feed(v, 551)
        assertTrue(!U.isLogin() && U.getUserId() == "" && lastToast() == "登录验证失败")
        assertEquals(WelcomeUI::class.java.name, nextStarted()!!.component!!.className)
        // DESTROY on the view's lifecycle cuts off a request still waiting for its answer.
        val pending = PublishSubject.create<Response<StartRet>>()
        RequestHelper.requestWithDelay(pending, Obs(v))
        // Waiting for a subscriber makes sure the request is under way before the activity is
        // destroyed.
        waitFor { pending.hasObservers() }
        c.pause().stop().destroy()
        assertFalse(pending.hasObservers())
    }

    @Test
    fun httpCacheEntries() {
        val cache = HttpCache(app)
        // saveAsync writes in the background, so the files are polled until both appear.
        cache.saveAsync("k", CacheResponse().apply { time = 1700000000123; body = "{}" })
        cache.saveAsync("short", CacheResponse().apply { time = 5; body = "abc" })
        // Both entries written (the clean file appears on commit) under cacheDir/okhttp.
        val files = { File(app.cacheDir, "okhttp").listFiles()!!.filter { it.name.endsWith(".0") }.map { it.readText() } }
        // Each stored file holds the time followed directly by the body: time 5 and body abc give
        // 5abc.
        waitFor { files().containsAll(listOf("5abc", "1700000000123{}")) }
        assertEquals(1700000000123 to "{}", cache.get("k").let { it.time to it.body })
        // Both keys read back as time 0 with a null body.
        for (key in listOf("short", "missing")) assertTrue(cache.get(key).let { it.time == 0L && it.body == null })
    }

    @Test
    fun userInfoRules() {
        U.setToken("tok")
        U.setLoginUserBaseInfo(UserInfoRet().apply { data = UserInfoRet.DataBean().apply { id = "7"; avatar = "a.png" } }, false)
        assertEquals("tok" to "7", U.getToken() to U.getUserId())
        assertFalse(U.getIsGuest())
        // clearUserInfo(false) keeps the login and marks the user as a guest. clearUserInfo(true)
        // logs out.
        U.clearUserInfo(false)
        assertTrue(U.isLogin() && U.getIsGuest())
        U.clearUserInfo(true)
        assertFalse(U.isLogin())

        Config.AppInfo.setChannel("ch1")
        // The agent ends with the Android release and the channel in effect when it is built.
        val agent = U.getUserAgent()
        // The channel is restored before the assertions, so a failing check does not leave ch1
        // set.
        Config.AppInfo.setChannel("default")
        assertTrue(agent, agent.endsWith(",Android ${android.os.Build.VERSION.RELEASE},ch1"))
        // The agent is unchanged after the channel is reset, so the first value built is kept.
        assertEquals(agent, U.getUserAgent())

        U.setAdInfo(arrayListOf(StartRet.Ads().apply { jump_url = "j" }))
        assertEquals("j", U.getAdInfo().single().jump_url)
        // Setting null reads back as an empty list, not null.
        U.setAdInfo(null)
        assertTrue(U.getAdInfo().isEmpty())

        // Fresh state: start time 0, with first open and new guide both true.
        assertTrue(U.getLastStartTime() == 0L && U.isFirstOpen() && U.isNewGuide())
        U.setLastStartTime(1500)
        U.setFirstOpen(false)
        U.setNewGuide(false)
        assertTrue(U.getLastStartTime() == 1500L && !U.isFirstOpen() && !U.isNewGuide())
    }

    @Test
    fun toolbarScreen() {
        val a = launch(WebTextUI::class.java).get()
        val title = a.findViewById<TextView>(R.id.toolbar_title)
        // setTitle writes to the toolbar's own title view.
        a.setTitle("标题")
        assertEquals("标题", title.text.toString())
        // A colour: white back icon and text; 0 falls back to white: dark ones.
        val theme = { c: Int -> a.applyToolbarTheme(c)
            listOf(title.currentTextColor, shadowOf(a.findViewById<ImageView>(R.id.toolbar_back).drawable).createdFromResId,
                (a.findViewById<View>(R.id.toolbar).background as ColorDrawable).color) }
        // The theme lambda returns the title colour, the back icon resource and the toolbar
        // background colour, in that order.
        assertEquals(listOf(app.getColor(R.color.white), R.mipmap.settings_back_white, app.getColor(R.color.top_bar_color)), theme(R.color.top_bar_color))
        assertEquals(listOf(app.getColor(R.color.textColor), R.mipmap.settings_back, app.getColor(R.color.white)), theme(0))

        var taps = 0
        a.setCloseButton(R.mipmap.settings_back) { taps++ }
        a.showRefreshButton(R.mipmap.settings_back) { taps += 10 }
        // Each button must be shown and have a click listener. The taps add 1 + 10 = 11.
        listOf(R.id.closeImage, R.id.refreshImage).map { a.findViewById<View>(it) }.forEach { assertTrue(it.isShown && it.performClick()) }
        assertEquals(11, taps)

        // An empty message shows the default loading text.
        a.showLoading("", false)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("加载中...", dialog.findViewById<TextView>(R.id.dialog_loading_text).text.toString())
        a.hideLoading()
        assertFalse(dialog.isShowing)
        // The second argument makes the dialog cancelable.
        a.showLoading("", true)
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)

        val said = mutableListOf<Any>()
        val cb = object : ToolbarActivity.PermissionCallback {
            override fun onGranted() { said.add("ok") }
            override fun onDenied(deniedPermissions: ArrayList<String>) { said.add(deniedPermissions.toList()) }
        }
        shadowOf(app).grantPermissions(CAMERA)
        // CAMERA is already held, so onGranted is called without a request.
        a.checkPermission(arrayListOf(CAMERA), cb)
        a.checkPermission(arrayListOf(CAMERA, READ_PHONE_STATE, ACCESS_FINE_LOCATION), cb)
        // Only the permissions not yet held are requested, under request code 1010.
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(1010, asked.requestCode)
        assertEquals(listOf(READ_PHONE_STATE, ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // One denial, so onDenied receives only ACCESS_FINE_LOCATION.
        a.onRequestPermissionsResult(1010, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        // All granted, so onGranted is called.
        a.onRequestPermissionsResult(1010, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        // The earlier results did not grant READ_PHONE_STATE to the app. With the third argument
        // false, it is reported as denied.
        a.checkPermission(arrayListOf(READ_PHONE_STATE), cb, false)
        assertEquals(listOf("ok", listOf(ACCESS_FINE_LOCATION), "ok", listOf(READ_PHONE_STATE)), said)
    }

    @Test
    fun widgets() {
        val a = launch(WebTextUI::class.java).get()
        var n = 0
        val one = View(a).apply { setNoDoubleClickListener { n++ } }
        val two = View(a).apply { setNoDoubleClickListener { n += 10 } }
        // The second click on one is dropped, but the first click on two passes, so n = 11. Moving
        // the shared last click time 1300 ms back lets two's second click through, so n = 21.
        one.performClick(); one.performClick(); two.performClick()
        ClickThrottle.lastClickTime -= 1300
        two.performClick()
        assertEquals(21, n)

        // Checks that LoadingLayout binds its four views to these ids when inflated.
        val ll = LayoutInflater.from(a).inflate(R.layout.layout_loading, null) as LoadingLayout
        assertEquals(listOf(R.id.progressBar, R.id.failedTextView, R.id.btnRetry, R.id.tv_message),
            listOf(ll.progressView, ll.failedView, ll.reloadButton, ll.customButton).map { it.id })

        // A bar that scrolls 2000 px in a 1000 px parent may move up 2000 - (1000 - 80dp) at most.
        val parent = CoordinatorLayout(a)
        val bar = AppBarLayout(a).apply { addView(View(a), AppBarLayout.LayoutParams(MATCH_PARENT, 2000).apply { scrollFlags = 1 }) }
        val behavior = AppBarBehavior2(a, null)
        parent.addView(bar, CoordinatorLayout.LayoutParams(MATCH_PARENT, 2000).apply { this.behavior = behavior })
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        parent.measure(spec, spec)
        parent.layout(0, 0, 1000, 1000)
        // Asking for −5000 is clamped to −limit, while −500 is within range and kept.
        val limit = 1000 + DisplayUtil.getInstance(a).dp2px(80f)
        val offset = { o: Int -> behavior.setTopAndBottomOffset(o); behavior.topAndBottomOffset }
        assertEquals(listOf(-limit, -500), listOf(offset(-5000), offset(-500)))

        ToastUtil.show("好")
        val toast = ShadowToast.getLatestToast()
        val text = toast.view as TextView
        // ToastUtil supplies its own TextView with this text, colour and three-line limit, and
        // places the toast at the bottom with a 90dp offset.
        assertEquals(listOf("好", 0xeeffffff.toInt(), 3), listOf(text.text.toString(), text.currentTextColor, text.maxLines))
        assertEquals(Gravity.BOTTOM to DisplayUtil.getInstance(a).dp2px(90f), toast.gravity to toast.yOffset)

        val nm = app.getSystemService(NotificationManager::class.java)
        nm.notify(1, Notification.Builder(app, "c").setSmallIcon(R.mipmap.settings_back).build())
        assertEquals(1, shadowOf(nm).size())
        // cancelAll also removes a notification that was posted directly through
        // NotificationManager.
        NotificationHelper.cancelAll(app)
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }
}
