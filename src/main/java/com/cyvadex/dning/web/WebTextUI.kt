/*
 * Shows a legal text page in a WebView. The launcher passes an integer type in the extras, and
 * onCreate maps type 1 or 2 to a title and a URL from Config.Urls, configures the WebView and
 * loads that URL with a Referer header. Links clicked inside the page go through
 * shouldOverrideUrlLoading. It hands a few app schemes to other activities or to
 * WebSchemeRedirect, and reloads every other URL in the same WebView with the same Referer.
 * onDestroy tears the WebView down before the activity itself is destroyed.
 */
package com.cyvadex.dning.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import com.jaeger.library.StatusBarUtil
import com.cyvadex.dning.R
import com.cyvadex.dning.a.ToolbarActivity
import com.cyvadex.dning.b.Config
import com.cyvadex.dning.util.ActivityNav
import com.cyvadex.dning.util.Logger
import com.cyvadex.dning.util.StringUtil
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.util.Locale

class WebTextUI : ToolbarActivity() {

    /**
     * Stays empty unless type is 1 or 2, and an empty value means the page load further down is
     * skipped.
     */
    private var mUrl = ""
    private var type = 0

    private val wvWeb by lazy { findViewById<WebView>(R.id.wvWeb) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_navigation)

        with(intent.extras) {
            // A missing extras bundle and a missing key both give 0, which matches no branch of
            // the when below.
            type = this?.getInt("type", 0) ?: 0
        }

        StatusBarUtil.setColorNoTranslucent(
            this,
            resources.getColor(R.color.v3_app_status_color)
        )
        StatusBarUtil.setLightMode(this)
        setToolbarBackground(R.color.v3_app_status_color)

        // Any other type, such as 0 or 3, leaves the title unchanged and mUrl empty.
        when (type) {
            1 -> {
                setTitle("用户服务协议")
                mUrl = Config.Urls.getServiceUrl()
            }
            2 -> {
                setTitle("隐私政策")
                mUrl = Config.Urls.getPrivacyUrl()
            }
        }

        Logger.debug("TAG___ mUrl : $mUrl")

        val mWebSettings: WebSettings = wvWeb!!.getSettings()
        mWebSettings.setJavaScriptEnabled(true)
        mWebSettings.setDomStorageEnabled(true)
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true)

        wvWeb!!.setWebViewClient(object : WebViewClient() {

            // 拦截页面内的跳转
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Logger.info("hhh---,shouldOverrideUrlLoading = $url")
                try {
                    // tbopen links are opened with a plain ACTION_VIEW intent, and returning true
                    // keeps the WebView from loading them itself.
                    if (url != null && url.startsWith("tbopen://")) {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        return true;
                        //返回true 则表示覆盖默认行为
                    }
                    if (url != null && (url.startsWith("weixin://") || url.startsWith("alipays://"))) {
                        // These schemes are parsed as intent URIs. Adding CATEGORY_BROWSABLE and
                        // clearing the component makes the intent implicit, so it is resolved by
                        // its data rather than by any class named in the URI.
                        val intent2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent2.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent2.component = null
                        startActivity(intent2)
                        return true

                    }
                    if (url != null && url.startsWith("dning://")) {
                        // The app's own scheme is handed to WebSchemeRedirect with this activity
                        // as the context.
                        WebSchemeRedirect.openScheme(this@WebTextUI, url, false)
                        return true
                    }
                } catch (ignore: Exception) {
                    // If any of the launches above throws, for example because no activity handles
                    // the scheme, the URL is still reported as handled, so the WebView never tries
                    // to load it.
                    return true
                }

                // Every other URL, a null one included, is reloaded in this WebView with the
                // privacy URL as Referer. Because the load is started here, true is returned.
                val header: MutableMap<String, String> = HashMap()
                header["Referer"] = Config.Urls.getPrivacyUrl()

                view?.loadUrl(url, header)

                return true
            }

            // 页面加载完成时回调
            override fun onPageFinished(view: WebView, url: String) {
                Logger.info("${this}加载完成 ：$url")
            }
        })

        // This client only forwards progress to the base class.
        wvWeb!!.setWebChromeClient(WebProgressClient())

        if (StringUtil.trim(mUrl).length > 0) {
            if (mUrl.lowercase(Locale.getDefault()).startsWith("http://")
                || mUrl.lowercase(Locale.getDefault()).startsWith("https://")
                || mUrl.lowercase(Locale.getDefault())
                    .startsWith("file:///android_asset/")
            ) {
                val header: MutableMap<String, String> = HashMap()
                header["Referer"] = Config.Urls.getPrivacyUrl()
                wvWeb!!.loadUrl(mUrl, header)
            }
        }
    }

    /**
     * The WebView is detached from its parent, then loading is stopped, history is cleared,
     * JavaScript is turned off and both clients are dropped. destroy comes last, since the view is
     * not used after it.
     */
    private fun clearWebView() {
        val webview = wvWeb
        if (webview != null) {
            val parent = webview.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webview)
            }
            webview.stopLoading()
            webview.clearHistory()
            val settings = webview.settings
            settings.setJavaScriptEnabled(false)
            webview.setWebChromeClient(null)
            webview.setWebViewClient(null)
            webview.removeAllViews()
            webview.destroy()
        }
    }

    class WebProgressClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, progress: Int) {
            super.onProgressChanged(view, progress)
        }
    }

    override fun onDestroy() {
        // The WebView is torn down before super.onDestroy runs.
        clearWebView()
        super.onDestroy()
        System.gc()
    }

    companion object {
        /***
         * 打开网页
         */
        fun start(context: Context, type: Int) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            ActivityNav.open(context, WebTextUI::class.java, false, bundle)
        }
    }
}
