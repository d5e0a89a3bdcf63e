/*
 * Holds app-wide settings as singletons: the API base URL, a table that maps permissions to denial
 * messages, a version and channel that can be changed at runtime, and fixed page URLs. The init
 * block runs on the first access to Config and reads App.instance, so Config must not be used
 * before App.instance is set. The nested objects do not depend on baseUrl.
 */
package com.cyvadex.dning.b

import com.cyvadex.dning.App

/**
 * 用户配置参数
 */

object Config {
    private lateinit var baseUrl: String
    /**
     * Runs once, on the first access to any member of Config.
     */
    init {
        val tb_js = App.instance.filesDir.absolutePath + "/js/android_taobao.js"
        // A setting points the app at another API server (e.g. one on this machine); the fixed
        // host is the default.
        baseUrl = System.getProperty("dning.base_url", "http://www.app-host.example")
    }

    fun getBaseUrl(): String {
        return baseUrl
    }

    /**
     * The permission values are not unique: EXTRA_STORAGE and EXTRA_STORY share one, and LOCATION
     * and FINE_LOCATION share one message.
     */
    enum class PermissionMessage(val permission: String, val message: String) {
        READ_CALENDAR(android.Manifest.permission.READ_CALENDAR, "你已拒绝日历读取权限，请在设置或安全中心里开启"),
        WRITE_CALENDAR(android.Manifest.permission.WRITE_CALENDAR, "你已拒绝日历写入权限，请在设置或安全中心里开启"),
        EXTRA_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "你已拒绝存储权限，请在设置或安全中心里开启"),
        RECORD(android.Manifest.permission.RECORD_AUDIO, "你已拒绝录音权限，请在设置或安全中心里开启"),
        LOCATION(android.Manifest.permission.ACCESS_COARSE_LOCATION, "你已拒绝定位权限，请在设置或安全中心里开启"),
        FINE_LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION, "你已拒绝定位权限，请在设置或安全中心里开启"),
        CAMERA(android.Manifest.permission.CAMERA, "你已拒绝拍照权限，请在设置或安全中心里开启"),

        /*
         * EXTRA_STORY等同于EXTRA_STORAGE
         */
        EXTRA_STORY(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "你已拒绝存储权限，请在设置或安全中心里开启"),
        READ_PHONE_STATE(android.Manifest.permission.READ_PHONE_STATE, "你已拒绝读取手机状态的权限，请在设置或安全中心里开启"),
        PROCESS_OUTGOING_CALLS(android.Manifest.permission.PROCESS_OUTGOING_CALLS, "你已拒绝了电话呼出监听权限，这影响到您播放故事时接到或打出电话时的体验，请在设置或安全中心里开启");

    }

    /**
     * The defaults hold until the setters are called; the values are kept in memory only.
     */
    object AppInfo {
        private var version = "v1.0.0"
        private var channel = "default"
        fun getVersion(): String {
            return version
        }

        fun getChannel(): String {
            return channel
        }

        fun setVersion(value: String) {
            version = value
        }

        fun setChannel(value: String) {
            channel = value
        }
    }

    /**
     * These URLs are fixed and are not built from baseUrl.
     */
    object Urls{
        private val serviceUrl = "http://pages.example/task/testtask/#/web?apptype=app&key=service001"
        private val privacyUrl = "http://pages.example/task/testtask/#/web?apptype=app&key=privacy001"

        fun getPrivacyUrl():String {
            return privacyUrl
        }

        fun getServiceUrl():String {
            return serviceUrl
        }
    }
}
