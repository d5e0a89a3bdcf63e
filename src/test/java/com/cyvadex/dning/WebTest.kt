package com.cyvadex.dning

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.cyvadex.dning.b.Config.Urls
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.ui.activity.WelcomeUI
import com.cyvadex.dning.web.*
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebTest : AppTest() {

    // X5 falls back to a system WebView here; the page and its client live on that.
    private fun sysView(a: android.app.Activity) = a.findViewById<WebView>(R.id.wvWeb).view as android.webkit.WebView

    /**
     * Asserts the class of the next started activity and consumes that start.
     */
    private fun started(cls: Class<*>) = assertEquals(cls.name, nextStarted()!!.component!!.className)

    @Test
    fun schemeRoutes() {
        val main = launch(MainActivity::class.java).get()
        // Drains what MainActivity started during launch, so the checks below see only starts made
        // by the links.
        while (nextStarted() != null) Unit
        val go = { url: String, newPage: Boolean -> WebSchemeRedirect.openScheme(main, url, newPage) }
        // With no device id stored, the main link goes to WelcomeUI.
        assertTrue(go("dning://app/main", false))
        started(WelcomeUI::class.java)
        UserInfoModel.setDeviceId("dev-9")
        assertTrue(go("dning://app/main", false))
        // With a device id stored, the same link is still handled but starts nothing.
        assertNull(nextStarted())
        // Each of these paths brings MainActivity forward with CLEAR_TOP | SINGLE_TOP, reusing an
        // existing instance instead of stacking a new one.
        for (p in listOf("mTask", "mTotalSelectedCount", "game", "mine")) {
            assertTrue(go("dning://app/$p", false))
            val home = nextStarted()!!
            assertEquals(MainActivity::class.java.name, home.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, home.flags)
        }
        // An unknown app path is refused in place; as a new page it is accepted and shows the
        // install-newer-version toast.
        assertFalse(go("dning://app/shop", false))
        assertTrue(go("dning://app/shop", true))
        assertEquals("请安装新版后重试", lastToast())
        // An https link is only taken as a new page, and the started screen receives it as the
        // "url" extra.
        assertFalse(go("https://x.example/p", false))
        assertTrue(go("https://x.example/p", true))
        assertEquals("https://x.example/p", nextStarted()!!.getStringExtra("url"))
        // An empty URL is refused and starts nothing.
        assertFalse(go("", true))
        assertNull(nextStarted())
    }

    @Test
    fun agreementPagesLoadWithRefererAndTearDown() {
        // Type 1 is the service agreement and type 2 the privacy policy, each with its own title
        // and URL.
        for ((type, title, url) in listOf(Triple(1, "用户服务协议", Urls.getServiceUrl()), Triple(2, "隐私政策", Urls.getPrivacyUrl()))) {
            WebTextUI.start(app, type)
            val c = launch(WebTextUI::class.java, nextStarted()!!)
            assertEquals(title, c.get().findViewById<TextView>(R.id.toolbar_title).text.toString())
            val x5 = c.get().findViewById<WebView>(R.id.wvWeb)
            val web = shadowOf(x5.view as android.webkit.WebView)
            // Both pages send the privacy URL as Referer.
            assertEquals(url to Urls.getPrivacyUrl(), web.lastLoadedUrl to web.lastAdditionalHttpHeaders["Referer"])
            c.pause().stop().destroy()
            // Tearing down removes the X5 view from its parent and destroys the system view under
            // it.
            assertTrue(x5.parent == null && web.wasDestroyCalled())
        }
    }

    @Test
    fun linksInAgreementPage() {
        WebTextUI.start(app, 1)
        val view = sysView(launch(WebTextUI::class.java, nextStarted()!!).get())
        val client = shadowOf(view).webViewClient
        // With checkActivities(true), starting an intent that nothing resolves throws; this makes
        // the alipays case below prove the miss is caught.
        shadowOf(app).checkActivities(true)
        // Registers an activity for tbopen and for weixin, each taking VIEW with DEFAULT and
        // BROWSABLE.
        for (scheme in listOf("tbopen", "weixin")) {
            val cn = ComponentName("com.other", "com.other.$scheme")
            shadowOf(app.packageManager).addActivityIfNotPresent(cn)
            shadowOf(app.packageManager).addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply {
                addDataScheme(scheme); addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE)
            })
        }
        // Another app's scheme is handled (true) and opened as a VIEW intent carrying the URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "tbopen://item?id=1"))
        val tb = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW to "tbopen://item?id=1", tb.action to tb.dataString)
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/pay"))
        val wx = nextStarted()!!
        // The weixin intent is implicit and carries BROWSABLE.
        assertTrue(wx.component == null && wx.hasCategory(Intent.CATEGORY_BROWSABLE) && wx.dataString == "weixin://dl/pay")
        // No app takes alipays:// here: swallowed, nothing loaded.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp"))
        assertNull(nextStarted())
        // The page still shows the service URL it loaded at start.
        assertEquals(Urls.getServiceUrl(), shadowOf(view).lastLoadedUrl)
        // An app link goes through the scheme routing, and with no device id it opens WelcomeUI.
        assertTrue(client.shouldOverrideUrlLoading(view, "dning://app/main"))
        started(WelcomeUI::class.java)
        // A plain link loads in the same view with the privacy URL as Referer, and is still
        // reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/a"))
        assertEquals("https://other.example/a" to Urls.getPrivacyUrl(),
            shadowOf(view).lastLoadedUrl to shadowOf(view).lastAdditionalHttpHeaders["Referer"])
    }

    @Test
    fun appWebActivityShowsUrlColourAndTitle() {
        for (asked in listOf(true, false)) {
            // The last argument decides the title: true shows "活动", false leaves it empty.
            AppWebActivity.openWeb(app, "https://x.example/w", R.color.top_bar_color, "活动", asked)
            val a = launch(AppWebActivity::class.java, nextStarted()!!).get()
            assertEquals("https://x.example/w", shadowOf(sysView(a)).lastLoadedUrl)
            // The toolbar background is a ColorDrawable of the resource colour passed in.
            assertEquals(app.getColor(R.color.top_bar_color), (a.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)
            assertEquals(if (asked) "活动" else "", a.findViewById<TextView>(R.id.toolbar_title).text.toString())
        }
    }
}
