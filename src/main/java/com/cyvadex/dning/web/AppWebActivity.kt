package com.cyvadex.dning.web

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.ColorRes
import com.cyvadex.dning.R
import com.cyvadex.dning.a.ToolbarActivity
import com.cyvadex.dning.util.ActivityNav
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * Shows any web page in an X5 WebView, with the toolbar in the colour asked and, when asked, the
 * title.
 */
class AppWebActivity : ToolbarActivity() {

    /**
     * Lazy, so it must first be read after setContentView, which puts the view in place.
     */
    private val wvWeb by lazy { findViewById<WebView>(R.id.wvWeb) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_navigation)
        // R.color.top_bar_color is used when the caller passed no colour.
        applyToolbarTheme(intent.getIntExtra("color", R.color.top_bar_color))
        if (intent.getBooleanExtra("showTitle", false)) {
            setTitle(intent.getStringExtra("title") ?: "")
        }
        wvWeb.settings.setJavaScriptEnabled(true)
        wvWeb.settings.setDomStorageEnabled(true)
        wvWeb.setWebViewClient(object : WebViewClient() {
            // Links in the app's own scheme are routed in-app; the rest load here.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("dning://")) {
                    WebSchemeRedirect.openScheme(this@AppWebActivity, url, false)
                    // Returning true keeps the WebView from loading the link itself.
                    return true
                }
                return false
            }
        })
        wvWeb.loadUrl(intent.getStringExtra("url"))
    }

    override fun onDestroy() {
        (wvWeb.parent as? ViewGroup)?.removeView(wvWeb)
        wvWeb.stopLoading()
        wvWeb.setWebViewClient(null)
        wvWeb.destroy()
        super.onDestroy()
    }

    companion object {
        fun openWeb(context: Context, url: String, @ColorRes colorRes: Int, title: String = "", showTitle: Boolean = false) {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putInt("color", colorRes)
            bundle.putString("title", title)
            // The title always travels in the bundle but is shown only when showTitle is true.
            bundle.putBoolean("showTitle", showTitle)
            ActivityNav.open(context, AppWebActivity::class.java, false, bundle)
        }
    }
}
