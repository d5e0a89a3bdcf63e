/*
 * Hosts a Flutter UI inside a native screen and connects the two over one method channel. onCreate
 * reuses or starts a cached Flutter engine, attaches a FlutterFragment bound to it, and registers
 * the channel handler that serves Flutter's requests: device id, analytics events, notification
 * state, scanning, photos, update checks and web pages. Results that arrive later are pushed back
 * to Flutter on the same channel: scan values, uploaded image URLs, invite codes and the
 * notification state on resume. Lifecycle, permission and activity-result callbacks are forwarded
 * to the fragment, so onCreate must run before any of them.
 */
package com.cyvadex.dning

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.qqxx.invitesdk.core.InviteManager
import com.cyvadex.dning.a.ToolbarActivity
import com.cyvadex.dning.b.Config
import com.cyvadex.dning.util.ImagePicker
import com.cyvadex.dning.util.Logger
import com.cyvadex.dning.util.NotificationUtil
import com.cyvadex.dning.util.PermissionUtil
import com.cyvadex.dning.util.ToastUtil
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.module.bean.ImageBean
import com.cyvadex.dning.network.BaseObserver
import com.cyvadex.dning.network.RequestHelper
import com.cyvadex.dning.network.Response
import com.cyvadex.dning.network.UpdateChecker
import com.cyvadex.dning.ui.activity.CaptureActivity
import com.cyvadex.dning.web.WebSchemeRedirect
import com.umeng.analytics.MobclickAgent
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File

class MainActivity : ToolbarActivity() {
    private var channelName: String = "com.pages.flutter.iOSTest.demo"
    /**
     * Stays null until onCreate builds it. Every push back to Flutter goes through it, and each
     * push uses the safe call so an early call does nothing.
     */
    private var methodChannel: MethodChannel? = null

    /**
     * The engine is kept in FlutterEngineCache under engineId, so it outlives this activity and a
     * recreated activity reuses the running Dart code.
     */
    private var flutterEngine: FlutterEngine? = null
    private val engineId = "io.flutter"
    private val fragmentTag = "flutter_fragment"
    private var flutterFragment: FlutterFragment? = null

    /**
     * Holds the last value read from the system. It is refreshed in onResume and when Flutter
     * asks, and is never set from Flutter.
     */
    private var notificationSwitchOn = false
    /**
     * The same value is passed to startActivityForResult in openScanner and checked in
     * onActivityResult, so the two must stay equal.
     */
    private val scanRequestCode = 1

    private fun fetchInviteCode() {
        // A Handler built without a looper binds to the current thread's looper. Here that is the
        // main thread, because it is only called from lifecycle code.
        val handler = Handler()
        val runnable = Runnable {
            InviteManager.getInstance()
                .getShareInfo(this, "dning", object : InviteManager.ShareInfoListener {
                    override fun onShareInfo(shareInfo: String) {
                        // 读取json数据
                        Logger.debug("getDeviceInfo--- shareInfo:" + shareInfo);
                        if (!TextUtils.isEmpty(shareInfo)) {
                            // For share info such as {"content":"ABC"}, the value ABC is sent to
                            // Flutter as getInviteCode. A missing or empty content sends nothing.
                            val jsonObject = JSONObject(shareInfo)
                            if (jsonObject.has("content")) {
                                val content = jsonObject.get("content").toString()
                                Logger.debug("getDeviceInfo--- content:" + content)
                                if (!TextUtils.isEmpty(content)) {
                                    // 将字符串传给flutter
                                    val methodChannel = getMethodChannel()
                                    methodChannel?.invokeMethod("getInviteCode", content);
                                }
                            }
                        }
                    }
                })
        }
        // 延迟5秒再运行
        handler.postDelayed(runnable, 5000)
    }

    fun setNotificationSwitchOn(isOn: Boolean) {
        notificationSwitchOn = isOn
    }

    fun checkUpdate() {
        UpdateChecker(this, this).check(false, false, null)
    }

    public fun getMethodChannel(): MethodChannel? {
        return this.methodChannel
    }

    public fun getScanRequestCode(): Int {
        return this.scanRequestCode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the fragment first so Flutter plug-ins see it, whatever the request
        // code.
        flutterFragment?.onActivityResult(requestCode, resultCode, data)
        // A scan value is accepted only when the result code is 2 and the request code matches the
        // scan request. The value is then sent to Flutter as updateScanner.
        if (resultCode == 2 && requestCode == scanRequestCode) {
            val scan = data!!.getStringExtra("value")
            Logger.debug("Scanner value：" + scan)
            methodChannel?.invokeMethod("updateScanner", scan)
        }
    }

    override fun onBackPressed() {
        // Back handling is left to the Flutter fragment, and the activity's default back behaviour
        // is not invoked.
        flutterFragment!!.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_main)

        // 尝试根据 engineId 获取 FlutterEngine 缓存
        flutterEngine = FlutterEngineCache.getInstance().get(engineId)
        // FlutterEngine 缓存空缺，需要自己创建并加入缓存
        if (flutterEngine == null) {
            flutterEngine = FlutterEngine(this)
            // The initial route is set before the Dart entrypoint runs, because Flutter reads it
            // only at startup.
            flutterEngine!!.navigationChannel.setInitialRoute("/")
            flutterEngine!!
                .dartExecutor
                .executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            // The engine must be in the cache before FlutterFragment.withCachedEngine(engineId)
            // builds the fragment below, since the fragment looks it up by that id.
            FlutterEngineCache.getInstance().put(engineId, flutterEngine)
        }
        // A recreated activity finds the fragment the system restored under fragmentTag.
        flutterFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as FlutterFragment?
        // 如果 FlutterFragment 空缺，需要自己创建
        if (flutterFragment == null) {
            // The new fragment uses the cached engine instead of creating its own, so the Dart
            // state survives this activity being recreated.
            flutterFragment = FlutterFragment.withCachedEngine(engineId)
                .shouldAttachEngineToActivity(true)
                .build<FlutterFragment>()
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.fl_content,
                    flutterFragment!!,
                    fragmentTag
                )
                .commit()
        }

        // The channel is rebuilt on every onCreate over the cached engine's messenger. Setting its
        // handler replaces any handler an earlier activity instance registered under the same
        // name.
        methodChannel = MethodChannel(flutterEngine!!.dartExecutor.binaryMessenger, channelName)
        methodChannel!!.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                Logger.debug("TAG__ call.method : " + call.method + " _argment ; " + call.arguments)

                // Each branch answers through result. A method name not listed here gets no reply.
                when (call.method) {
                    "getDeviceId" -> {
                        // 获取当前设备的唯一id， 并传给flutter
                        val deviceId = UserInfoModel.getDeviceId()
                        Logger.debug("TAG__  getNotificationSwitch deviceId ; $deviceId")
                        result.success(deviceId)
                    }

                    "umengStatistics" -> {
                        val eventId = call.argument<String>("eventId")
                        val parameter = call.argument<String>("parameter")
                        // With an empty eventId no event is recorded.
                        if (!TextUtils.isEmpty(eventId)) {
                            Logger.debug("TAG__ umengStatistics:  eventId : $eventId parameter : $parameter")
                            // The event carries one attribute, "parameter", whose value may be
                            // null when Flutter omitted it.
                            MobclickAgent.onEvent(
                                this@MainActivity,
                                eventId,
                                java.util.HashMap<String, String?>().apply {
                                    this["parameter"] = parameter
                                })
                        }
                        // Flutter is told true even when the event was skipped for an empty
                        // eventId.
                        result.success(true)
                    }

                    "getNotificationSwitch" -> {
                        // flutter调用通知相关页面时，获取当前原生通知的开关
                        setNotificationSwitchOn(NotificationUtil.isEnabled(this@MainActivity))
                        result.success(isNotificationSwitchOn())
                        Logger.debug("TAG__ getNotificationSwitch result ; ${isNotificationSwitchOn()}")

                    }

                    "toScanner" -> {
                        // 打开扫码页
                        openScanner()
                        result.success(true)
                    }

                    "jumpNotificationSwitchView" -> {
                        // 点击跳转原生系统的系统权限设置页
                        NotificationUtil.openSettings(this@MainActivity)
                        result.success(true)
                    }
                    "openPhotos" -> {
                        openPhotos()
                        result.success(true)
                    }

                    "checkUpdate" -> {
                        //检查更新
                        checkUpdate()
                        result.success(true)
                    }
                    "toPicture" -> {
                        //拍照
                        takePicture()
                        result.success(true)
                    }

                    "jumpCommonWebPage" -> {
                        // 打开本地的webview网页。
                        val type = call.argument<String>("type")
                        val title = call.argument<String>("title")
                        val url = call.argument<String>("url")
                        val key = call.argument<String>("key")
                        Logger.debug("TAG__ jumpCommonWebPage:  type : $type title : $title url : $url key : $key")
                        // A missing type is rejected with error code 201 before any page is
                        // opened.
                        if (TextUtils.isEmpty(type)) {
                            result.error("201", "type is Null !", null)
                            return
                        }
                        // With an empty title nothing is opened and the reply is false. Type "2"
                        // opens with the title shown, and any other type uses the three-argument
                        // form.
                        if (!TextUtils.isEmpty(title)) {
                            // For example, type "2" with title "Help" opens key with false and
                            // shows "Help", and the reply is true. Type "1" with title "Help"
                            // opens key with true, and the reply is true.
                            if (type == "2") {
                                WebSchemeRedirect.Router.openScheme(
                                    this@MainActivity,
                                    key,
                                    false,
                                    title = title!!,
                                    needDisableDrawerTouchEvent = true
                                )
                            } else {
                                WebSchemeRedirect.Router.openScheme(
                                    this@MainActivity,
                                    key,
                                    true
                                )
                            }
                        }
                        result.success(!TextUtils.isEmpty(title))
                    }
                }
            }
        })

        //初始化检查更新
        checkUpdate()
        //检查是否有邀请码
        fetchInviteCode()

    }

    /**
     * Lint is silenced because super.onNewIntent is not called; the intent goes to setIntent and
     * the fragment instead.
     */
    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        // Kept as the activity's intent, so onResume routes its data.
        setIntent(intent)
        flutterFragment!!.onNewIntent(intent)
    }

    override fun onPostResume() {
        super.onPostResume()
        // The post-resume, trim-memory and user-leave-hint callbacks are forwarded because the
        // fragment does not receive them from the activity by itself.
        flutterFragment!!.onPostResume()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Permission results go to PermissionUtil, which holds the callback registered in
        // openScanner, and to the Flutter fragment for the plug-ins.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // 如果有 data 伴随启动，交给 WebSchemeRedirect 处理
        val data = intent.data
        // Intent data arrives either at launch or through onNewIntent. Either way it is routed
        // once here, with the push flag read from the isPush extra.
        if (data != null && !TextUtils.isEmpty(data.toString())) {
            val isPush = intent.getBooleanExtra("isPush", false)
            WebSchemeRedirect.Router.handleUri(this, data, null, true, false, isPush)
            // Clearing the data keeps the same URI from being routed again on the next resume.
            intent.data = null
        }

        //通过用户系统设置,查询当前 APP 的通知开关有没有打开
        setNotificationSwitchOn(NotificationUtil.isEnabled(this))

        // The state is pushed on every resume so Flutter sees changes the user made in system
        // settings, for example after jumpNotificationSwitchView.
        methodChannel?.invokeMethod("updateNotificationSwitch", isNotificationSwitchOn())
        //检查是否有邀请码
        fetchInviteCode()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment!!.onTrimMemory(level)

    }

    override fun onUserLeaveHint() {
        flutterFragment!!.onUserLeaveHint()

    }


    /**
     * Back to this screen, with the screens above it closed.
     */
    fun backToHome() {
        val intent = Intent(this, MainActivity::class.java)
        // With SINGLE_TOP an existing instance is not recreated. It receives the intent in
        // onNewIntent, which passes it to the fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    fun isNotificationSwitchOn(): Boolean {
        return notificationSwitchOn
    }

    fun openPhotos() {
        // The picked file's path goes to uploadImage, whose success sends the image URL to Flutter
        // as updateImage.
        ImagePicker.openGallery(App.getInstance().mainActivity,
            object : ImagePicker.Callback {
                override fun onImagePicked(file: String) {
                    Logger.debug("return image: $file")
                    uploadImage(file)
                }
            })
    }

    fun takePicture() {
        // Same flow as openPhotos, but the image comes from the camera.
        ImagePicker.takePhoto(App.getInstance().mainActivity,
            object : ImagePicker.Callback {
                override fun onImagePicked(file: String) {
                    Logger.debug("return image: $file")
                    uploadImage(file)
                }
            })
    }

    fun openScanner() {
        // The camera and phone-state permissions are requested together under code 1. The result
        // returns through onRequestPermissionsResult to PermissionUtil, which calls this callback.
        PermissionUtil.requestPermissions(this, 1,
            arrayOf(
                // 权限列表
                Config.PermissionMessage.CAMERA.permission,
                Config.PermissionMessage.READ_PHONE_STATE.permission
            ),
            object : PermissionUtil.Callback {

                override fun onGranted() {
                    Logger.info("TAG__checkPermissions=")
                    // The capture screen is started for a result, so its value comes back in
                    // onActivityResult under scanRequestCode.
                    val intent = Intent(this@MainActivity, CaptureActivity::class.java);
                    intent.putExtra("barcode", false);
                    startActivityForResult(intent, scanRequestCode);
                    // The callback is cleared on both outcomes so PermissionUtil does not keep
                    // holding it after the request ends.
                    PermissionUtil.clearCallback()
                }

                override fun onDenied() {
                    PermissionUtil.showPermissionTip(
                        this@MainActivity,
                        Config.PermissionMessage.CAMERA.message
                    )
                    PermissionUtil.clearCallback()
                }
            })
    }

    fun uploadImage(path: String) {
        val file = File(path)
        val map = HashMap<String, RequestBody>()
        map["app_type"] = RequestHelper.createTextBody("dning")
        // The path part carries the full path string, sent as text alongside the image.
        map["path"] = RequestHelper.createTextBody(file.path)

        // With an empty path the request is still sent, but without an image part.
        if (!TextUtils.isEmpty(path)) {
            // The key is the field name img followed by a filename clause built from the file's
            // name. For /x/a.jpg it reads img"; filename="a.jpg.
            map["img\"; filename=\"" + file.name] = RequestHelper.createImageBody(file)
        }
        map["type"] = RequestHelper.createTextBody("1")
        val observable = App.getXtmService()
            .uploadImage(map)
        RequestHelper.requestWithDelay(observable, object :
            BaseObserver<ImageBean?>(this, true, false) {
            override fun onNext(response: Response<ImageBean?>) {
                super.onNext(response)
                // Only code 200 with a body reaches Flutter. The nested imgurl may still be null
                // and is sent as it is.
                if (response.code == 200 && response.data != null) {
                    Logger.debug("updateImageUrl :" + response.data?.data?.imgurl)
                    //flutter向原生请求图片成功后回传flutter图路
                    getMethodChannel()?.invokeMethod("updateImage", response.data?.data?.imgurl);
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                // The parent's error handling runs first, then a network-problem toast is shown,
                // and Flutter is not told of the failure.
                ToastUtil.showToast("咦？网络开小差了？\n快去检查一下网络设置吧")
            }
        })

    }
}
