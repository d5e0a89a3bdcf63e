package com.cyvadex.dning.network

import android.content.Context
import com.cyvadex.dning.App
import com.cyvadex.dning.a.ToolbarActivity
import com.cyvadex.dning.b.Config
import com.cyvadex.dning.module.bean.StartRet
import com.cyvadex.dning.util.DialogFactory
import com.cyvadex.dning.web.WebSchemeRedirect

/**
 * Asks the server for the newest version and offers it; the dialog's button downloads and installs
 * the APK through WebSchemeRedirect.
 */
class UpdateChecker(private val context: Context, private val activity: ToolbarActivity) {

    /**
     * showLoading and showErrorToast are BaseObserver's; callback hears whether an update was
     * offered.
     */
    fun check(showLoading: Boolean, showErrorToast: Boolean, callback: ((Boolean) -> Unit)?) {
        RequestHelper.requestWithDelay(App.xtmService.checkVersion(),
            object : BaseObserver<StartRet>(activity, showLoading, showErrorToast) {
                override fun onNext(t: Response<StartRet>) {
                    super.onNext(t)
                    val newest = t.data?.version?.newest
                    val offered = t.code == 200 && newest != null && needUpdate(newest.version_no)
                    if (offered) {
                        val url = if (newest!!.down_content.isNotEmpty()) newest.down_content[0].url else ""
                        showDialog(newest.version_no, newest.content, url, true)
                    }
                    callback?.invoke(offered)
                }
            })
    }

    /**
     * The update dialog; a force update (the default) can't be cancelled.
     */
    fun showDialog(version: String, content: String, url: String, cancelable: Boolean = false) {
        val dialog = DialogFactory.createMessageDialog(
            context, "发现新版本 $version", content, "立即更新", if (cancelable) "以后再说" else ""
        )
        dialog.setCancelable(cancelable)
        dialog.getPositiveButton().setOnClickListener {
            if (cancelable) dialog.dismiss()
            WebSchemeRedirect.openScheme(activity, url, false)
        }
        dialog.getNegativeButton().setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    companion object {
        /**
         * True when versionNo is above the running version, compared number by number
         * ("1.0.10" is above "v1.0.9").
         */
        fun needUpdate(versionNo: String): Boolean {
            val newest = parts(versionNo)
            val running = parts(Config.AppInfo.getVersion())
            for (i in 0 until maxOf(newest.size, running.size)) {
                val a = newest.getOrElse(i) { 0 }
                val b = running.getOrElse(i) { 0 }
                if (a != b) return a > b
            }
            return false
        }

        private fun parts(version: String): List<Int> =
            version.trim().removePrefix("v").split(".").map { it.toIntOrNull() ?: 0 }
    }
}
