/*
 * Base activity that wraps each subclass screen in a shared toolbar layout and supplies common
 * screen behaviour. onCreate installs the toolbar layout first, and the overridden setContentView
 * then inflates the subclass layout into its container, so subclasses must call setContentView
 * only after super.onCreate. The activity registers itself with App, emits CREATE and DESTROY to
 * lifecycle() subscribers, and pairs enter and exit slide animations. It also keeps one loading
 * dialog at a time and runs a permission check whose answer arrives through PermissionCallback.
 */
package com.cyvadex.dning.a

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.jaeger.library.StatusBarUtil
import com.cyvadex.dning.App
import com.cyvadex.dning.R
import com.cyvadex.dning.event.LifecycleState
import com.cyvadex.dning.util.DialogFactory
import com.cyvadex.dning.util.Logger
import com.cyvadex.dning.network.BaseNetView
import com.umeng.analytics.MobclickAgent

import io.reactivex.subjects.PublishSubject

@SuppressLint("Registered")
open class ToolbarActivity : BaseActivity(), BaseNetView {

    private var app: App? = null
    /**
     * A PublishSubject does not replay, so a subscriber to lifecycle() sees only the states
     * emitted after it subscribes.
     */
    private val lifecycleSubject: PublishSubject<LifecycleState> = PublishSubject.create()
    private var dialog: DialogFactory.LoadingDialog? = null

    /**
     * Set by each checkPermission call, so only the most recent caller receives the result in
     * onRequestPermissionsResult.
     */
    private var permissionCallback:PermissionCallback ?=null

    /**
     * Each view is looked up on first use and the result is cached, so the first use must come
     * after the base layout is set in onCreate.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val line by lazy { findViewById<View>(R.id.line) }
    private val toolbar_back by lazy { findViewById<ImageView>(R.id.toolbar_back) }
    private val toolbar_title by lazy { findViewById<TextView>(R.id.toolbar_title) }
    private val rightTitle by lazy { findViewById<TextView>(R.id.rightTitle) }
    private val closeImage by lazy { findViewById<ImageView>(R.id.closeImage) }
    private val refreshImage by lazy { findViewById<ImageView>(R.id.refreshImage) }
    private val layContainer by lazy { findViewById<FrameLayout>(R.id.layContainer) }

    override fun lifecycle() = lifecycleSubject

    override fun finish() {
        super.finish()
        // Plays the reverse of the slide used when the activity opens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out)
        App.instance.removeActivity(this@ToolbarActivity)
    }

    fun hideToolbar(){
        if(toolbar!=null){
            toolbar.visibility=View.GONE
        }
        hideLine()
    }

    fun hideLine(){
        if(line!=null)
            line.visibility=View.GONE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Logger.log("hhh---,onBackPressed")
        App.instance.removeActivity(this@ToolbarActivity)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.right_in, R.anim.left_out)
        lifecycleSubject.onNext(LifecycleState.CREATE)
        // Calls super directly because this class's own setContentView inflates into layContainer,
        // which exists only once this base layout is in place.
        super.setContentView(R.layout.activity_toolbar)
        toolbar_back.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ToolbarActivity.onBackPressed()
            }
        })
        app = App.instance
        app?.addActivity(this)
        // Starts every screen with the white theme; a subclass can call applyToolbarTheme again to
        // change it.
        applyToolbarTheme(R.color.white)
        hideLine()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleSubject.onNext(LifecycleState.DESTROY)
        app?.finishActivity(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this@ToolbarActivity)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1010 is the request code that checkPermission passes to requestPermissions.
        if (requestCode == 1010) {
            val denies = ArrayList<String>()
            // permissions and grantResults are parallel arrays, so one index gives both a
            // permission and its result.
            for (index in grantResults.indices) {
                // 收集未授予的权限
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    denies.add(permissions[index])
                }
            }
            if (denies.isEmpty()) {
                permissionCallback?.onGranted()
            } else {
                permissionCallback?.onDenied(denies)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this@ToolbarActivity)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels at or above TRIM_MEMORY_MODERATE (60), such as TRIM_MEMORY_COMPLETE (80), trigger
        // the GC; lower levels such as TRIM_MEMORY_UI_HIDDEN (20) are ignored.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            App.instance.forceGc()
        }
    }

    override fun setContentView(layoutResID: Int) {
        // attachToRoot is true, so the subclass layout becomes a child of layContainer below the
        // toolbar and does not replace the whole window.
        layoutInflater.inflate(layoutResID, layContainer, true)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.right_in, R.anim.left_out)
    }


    /**
     * 设置主页标题
     * @param title 主页标题
     */
    fun setTitle(title: String) {
        toolbar_title.text = title
        // The selected state lets the title scroll as a marquee if the layout sets marquee
        // ellipsizing.
        toolbar_title.isSelected = true
    }

    fun setToolbarBackground(bg:Int) {
        // bg is a colour resource id that is resolved here, not a colour value.
        toolbar.setBackgroundColor(resources.getColor(bg))
    }

    fun setCloseButton(imageRes: Int, clickListener: View.OnClickListener) {
        closeImage.setImageResource(imageRes)
        closeImage.setOnClickListener(clickListener)
        closeImage.setVisibility(View.VISIBLE)
    }

    fun showRefreshButton(imageRes: Int, clickListener: View.OnClickListener) {
        refreshImage.setImageResource(imageRes)
        refreshImage.setVisibility(View.VISIBLE)
        refreshImage.setOnClickListener(clickListener)
    }


    /**
     * 显示加载中提示框
     * @param msg
     * @param cancelable
     */
    override fun showLoading(msg: String, cancelable: Boolean) {
        // 首次展示loadingDialog过程
        val text = if (msg.isEmpty()) "加载中..." else msg

        // 创建loading dialog
        if (dialog == null) {
            // A dialog is created only when none exists, so while it lives, later calls keep the
            // text from the first call; only cancelable is updated on each call.
            dialog = DialogFactory.LoadingDialog.create(this@ToolbarActivity, text, cancelable)
        }

        // 展现loading dialog
        if (!dialog!!.isShowing() && !isFinishing()) {
            // The isShowing check runs before the post, so two quick calls could both post a show
            // of the same dialog.
            runOnUiThread {
                dialog?.show()
            }
        }

        // 更新窗口属性
        dialog?.setCancelable(cancelable)
    }

    /**
     * 隐藏加载中提示框
     */
    override fun hideLoading() {
        // Clearing dialog lets the next showLoading build a fresh one with new text; a dialog that
        // is not showing is kept and reused.
        runOnUiThread {
            if (dialog != null && dialog!!.isShowing() && !isDestroyed) {
                dialog?.dismiss()
                dialog = null
            }
        }
    }

    /**
     * Only permissions that are not yet granted are requested. For example, with CAMERA granted
     * and RECORD_AUDIO not, only RECORD_AUDIO is asked for. When openSystemSetting is false, the
     * denied list goes straight to onDenied and the user is not prompted.
     */
    fun checkPermission(permissions: ArrayList<String>, callback: PermissionCallback, openSystemSetting: Boolean=true) {
        permissionCallback=callback
        // 逐个判断哪些权限未授予，未授予的权限存储到denies中
        val denies = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this@ToolbarActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denies.add(permission)
            }
        }
        if (denies.isEmpty()) {
            // 权限已全部授予
            callback.onGranted()
        }else if(openSystemSetting){
            // 请求权限方法
            ActivityCompat.requestPermissions(this@ToolbarActivity, denies.toTypedArray(), 1010)
        }else{
            callback.onDenied(denies)
        }
    }

    fun applyToolbarTheme(@ColorRes statusBarColor: Int) {
        // 设置顶部状态栏颜色
        var statusBarColor = statusBarColor
        // Any value of zero or below falls back to white.
        if (statusBarColor <= 0) {
            statusBarColor = R.color.white
        }
        // A non-white colour gets white icons and text and a solid status bar. White gets dark
        // icons and text and a translucent status bar drawn over the toolbar.
        if (statusBarColor != R.color.white) {
            toolbar_back.setImageResource(R.mipmap.settings_back_white)
            toolbar_title.setTextColor(resources.getColor(R.color.white))
            rightTitle.setTextColor(resources.getColor(R.color.white))
            toolbar_back.setBackgroundResource(R.drawable.click_white)
            StatusBarUtil.setColor(this@ToolbarActivity, resources.getColor(statusBarColor), 0)
        } else {
            toolbar_back.setBackgroundResource(R.drawable.click_white)
            toolbar_back.setImageResource(R.mipmap.settings_back)
            toolbar_title.setTextColor(resources.getColor(R.color.textColor))
            rightTitle.setTextColor(resources.getColor(R.color.textColor))
            StatusBarUtil.setTranslucentForImageView(this@ToolbarActivity, 0, toolbar)
        }
        StatusBarUtil.setLightMode(this@ToolbarActivity)
        toolbar.setBackgroundColor(resources.getColor(statusBarColor))
    }


    /**
     * For each check, checkPermission calls exactly one of these methods at once, or neither
     * method until the system request returns.
     */
    interface PermissionCallback {
        /**
         * 已授权，在checkPermission和onRequestPermissionsResult里回调
         */
        fun onGranted()

        /**
         * 有未授予的权限，在checkPermission和onRequestPermissionsResult里回调
         */
        fun onDenied(deniedPermissions: ArrayList<String>)
    }
}
