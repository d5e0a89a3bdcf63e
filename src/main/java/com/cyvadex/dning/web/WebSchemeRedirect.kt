/*
 * Routes URLs coming from web content: links ending in ".apk" are downloaded to an app folder and
 * handed to the system installer, URLs matching a registered "app" path switch to existing
 * screens, and other parseable URLs open in AppWebActivity. The companion's init registers each
 * Route except NONE with a shared UriMatcher, using the route's ordinal as its match code, so
 * handleUri can turn a match result back into a Route by index. Downloads run through
 * DownloadManager with ApkDownloadCallback, which installs the file on success and logs analytics
 * events.
 */
package com.cyvadex.dning.web

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.cyvadex.dning.App
import com.cyvadex.dning.R
import com.cyvadex.dning.util.ApkUtils
import com.cyvadex.dning.util.HashUtil
import com.cyvadex.dning.util.Logger
import com.cyvadex.dning.util.ToastUtil
import com.cyvadex.dning.module.NoProguard
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.network.download.DownloadListener
import com.cyvadex.dning.network.download.DownloadManager
import com.cyvadex.dning.ui.activity.WelcomeUI
import com.cyvadex.dning.wiget.AdEvent
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern

/**
 * The constructor is private, so callers use only the companion object's functions.
 */
class WebSchemeRedirect private constructor()  : NoProguard {

    /**
     * A constant's ordinal is its UriMatcher code; registration and lookup both use the ordinal,
     * so they stay consistent if constants are reordered.
     */
    enum class Route(s: String?) {
        NONE(null), MAIN("/main"), GAME("/game"),TASK("/mTask"),INDEX("/mTotalSelectedCount"),MINE("/mine");
        val path = s ?: ""
        /**
         * Read once when the enum is first initialized, which happens in the companion's init
         * after OPENURL_AUTHORITY is set; later changes to that field do not reach
         * already-registered routes.
         */
        val authority: String = WebSchemeRedirect.OPENURL_AUTHORITY

    }

    companion object Router {

        internal var OPENURL_AUTHORITY = "app"

        private val ID_PATTERN = Pattern.compile("/(\\d+)")

        /**
         * Unmatched URIs return -1, which handleUri maps to Route.NONE.
         */
        private val URI_MATCHER = UriMatcher(-1)

        /**
         *
         * 匹配路由
         */
        init {
            OPENURL_AUTHORITY = "app"

            for (route in WebSchemeRedirect.Route.values()) {
                if (route === WebSchemeRedirect.Route.NONE)
                    continue
                registerUri(route.authority, route.path, route.ordinal)
            }
        }

        private fun registerUri(authority: String, path: String?, id: Int) {
            var path = path
            // UriMatcher expects paths without a leading slash, so "/mTask" is registered as
            // "mTask". The matcher compares only authority and path, so any scheme with host "app"
            // and path "/mTask" matches.
            if (null != path && path[0] == '/') path = path.substring(1)
            Logger.debug("authority : $authority")
            Logger.debug("path : $path")
            Logger.debug("id : $id")
            URI_MATCHER.addURI(authority, path, id)
        }


        fun openScheme(context: Activity, url: String?, bNeedNewPage: Boolean,colorRes:Int = R.color.top_bar_color,title:String="",needDisableDrawerTouchEvent:Boolean = false): Boolean {
            if (TextUtils.isEmpty(url)) {
                return false
            } else if (url!!.endsWith(".apk")) {
                downloadApk(url)
                return true
            } else if(needDisableDrawerTouchEvent){
                AppWebActivity.openWeb(context,url,colorRes,title,needDisableDrawerTouchEvent)
                return true
            } else {
                val uri = Uri.parse(url)
                return handleUri(context, uri, null, bNeedNewPage,false,false,colorRes)
            }
        }

        private fun downloadApk(url: String) {
            // Falls back to internal storage if the external files dir is unavailable, including
            // when it is null and the !! throws.
            val path = try {
                App.instance.getExternalFilesDir(null)!!.absolutePath +  "/other_apk/"
            }catch (e:Exception){
                e.printStackTrace()
                App.instance.filesDir.absolutePath + "/other_apk/"
            }
            var name = ""
            try {
                // Hashing the URL makes the same link always map to the same file name, which lets
                // the existence check below reuse an earlier download.
                name = HashUtil.md5(url) + ".apk"
            }catch (e: NoSuchAlgorithmException){
                e.printStackTrace()
            }
            Logger.info("hhh---,path: $path$name")
            val apkFile = File(path + name)
            // A valid earlier download is installed at once instead of being fetched again.
            if (apkFile.exists() && ApkUtils.isApkValid(App.instance,apkFile.getPath())){
                installApk(apkFile)
                return
            }
            DownloadManager.download(url, apkFile, ApkDownloadCallback(url,apkFile))
        }

        private fun installApk(file: File) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //适配
                installWithProvider(App.instance, file)
            } else {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                App.instance.startActivity(intent)
            }
        }
        @RequiresApi(Build.VERSION_CODES.N)
        private fun installWithProvider(context: Context, file: File) {
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority is configured and covers the file's directory.
            val apkUri = FileProvider.getUriForFile(context,
                App.instance.packageName + ".fileprovider", file)
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // Each activity that can handle the install intent gets permission to read the content
            // URI.
            val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
        }

        fun handleUri(context: Activity, uri: Uri, bundle: Bundle?, bNeedNewPage: Boolean, needDisableDrawerTouchEvent: Boolean,fromHome:Boolean = false,colorRes:Int = R.color.top_bar_color): Boolean {
            var bundle = bundle
            Logger.info("bundle = $bundle")
            if (bundle == null)
                bundle = Bundle()

            val i: Int = URI_MATCHER.match(uri);
            var route = WebSchemeRedirect.Route.NONE
            // Guards the index, so -1 and any unknown code stay NONE.
            if(i >= 0 && i< Route.values().size){
                route = WebSchemeRedirect.Route.values()[i]
            }

            Logger.info("hhh---,uri = $uri")
            Logger.info("hhh---,handleWebClick = $route")
            when (route) {
                WebSchemeRedirect.Route.MAIN -> {
                    // Without a device id the user is sent to WelcomeUI; otherwise the current top
                    // activity's task is brought forward.
                    if(TextUtils.isEmpty(UserInfoModel.getDeviceId())){
                        val intent1 = Intent()
                        intent1.setClass(context,WelcomeUI::class.java)
                        context.startActivity(intent1)
                    }else{
                        bringToFront(context, App.instance.topActivity!!)
                    }
                }
                WebSchemeRedirect.Route.INDEX ->App.instance.getMainActivity().backToHome()
                WebSchemeRedirect.Route.TASK ->App.instance.getMainActivity().backToHome()
                WebSchemeRedirect.Route.GAME ->App.instance.getMainActivity().backToHome()
                WebSchemeRedirect.Route.MINE ->App.instance.getMainActivity().backToHome()
                WebSchemeRedirect.Route.NONE -> if (bNeedNewPage) {
                    if(uri.toString().startsWith("dning://app/")){
                        ToastUtil.show("请安装新版后重试")
                        return true
                    }
                    if(!needDisableDrawerTouchEvent)bringToFront(context, App.instance.topActivity!!)
                    try {
                        val url = uri.toString()
                        URL(url)
                        AppWebActivity.openWeb(context,url,colorRes)
                        return true
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                        return false
                    }
                } else {
                    return false
                }
            }
            // Reached only by matched routes, which all count as handled.
            return true
        }

        private fun bringToFront(context: Context, activity: Activity) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // moveTaskToFront needs the REORDER_TASKS permission; flags 0 means no extra behavior.
            activityManager.moveTaskToFront(activity.taskId, 0)
        }

        private class ApkDownloadCallback(private val url: String, private val file: File) : DownloadListener() {

            /**
             * Runs the install right after the toast, then reports the finished download with the
             * source URL.
             */
            override fun onSuccess() {
                ToastUtil.show("下载成功！")
                installApk(file)
                MobclickAgent.onEvent(App.instance, AdEvent.apk_finishdownload.eventName, AdEvent.apk_finishdownload.putParam(
                    url))
            }

            override fun onStart() {
                ToastUtil.showShort("开始下载...")
                MobclickAgent.onEvent(App.instance, AdEvent.click_apk_startdownload.eventName, AdEvent.click_apk_startdownload.putParam(
                    url))
            }
        }
    }

}
