/*
 * Drives the welcome screen through two independent paths that share only the view. The first is a
 * start request whose response stores the device, ad and version data in UserInfoModel, then
 * either asks the view for a forced update or reports success with the server time. The second is
 * a permission check that shows a non-cancelable dialog on denial. That path keeps the current
 * dialog and a count of dialogs shown, which switches the dialog from a retry prompt to a settings
 * prompt after the first denial.
 */
package com.cyvadex.dning.presenter.welcome

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.google.gson.Gson
import com.cyvadex.dning.App
import com.cyvadex.dning.a.ToolbarActivity
import com.cyvadex.dning.b.Config.PermissionMessage
import com.cyvadex.dning.util.DateUtils
import com.cyvadex.dning.util.DialogFactory
import com.cyvadex.dning.util.Logger
import com.cyvadex.dning.util.ToastUtil
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.module.bean.StartRet
import com.cyvadex.dning.network.BaseNetView
import com.cyvadex.dning.network.BaseObserver
import com.cyvadex.dning.network.RequestHelper
import com.cyvadex.dning.network.Response
import com.cyvadex.dning.network.UpdateChecker
import java.util.TimeZone

/**
 * Results reach the screen only through WelcomeView callbacks; netView is handed to each
 * BaseObserver.
 */
class WelcomePresenter(private val view: WelcomeView, private val netView: BaseNetView) {

    /**
     * Starts at 1 and grows by one per denial dialog shown, so only the first denial gets the
     * retry prompt and every later one gets the settings prompt.
     */
    private var showCount = 1
    /**
     * Shared by both permission callbacks so that a dialog left from an earlier denial can be
     * dismissed on the next result; it is replaced on each denial.
     */
    private var dialog:DialogFactory.LoadingDialog ?= null

    interface WelcomeView {
        fun showForceUpdate(version: String, content: String, url: String)
        fun startError(isError: Boolean = false)
        fun startSuccess(success: Boolean, time: Long)
        fun onPermissionsGranted()
        fun exit()
    }

    //请求前端声明数据初始化
    fun requestStart() {
        RequestHelper.requestWithDelay(App.xtmService.start(), object : BaseObserver<StartRet>(netView, false) {
            override fun onNext(t: Response<StartRet>) {
                super.onNext(t)
                Logger.log("WelcomePresenter onNext :")
                // Success needs both code 200 and non-null data; anything else goes to the error
                // branch.
                if (t.code == 200 && t.data != null) {
                    Logger.log("t:" + Gson().toJson(t))
                    UserInfoModel.setDeviceId(t.data!!.device)
                    // Empty ad lists are not stored, so previously saved ad info is kept.
                    if (t.data!!.ads.isNotEmpty()) {
                        UserInfoModel.setAdInfo(t.data!!.ads)
                    }
                    if (t.data!!.version != null) {
                        if (t.data!!.version!!.newest != null) {
                            UserInfoModel.setNewVersion(t.data!!.version!!.newest!!.version_no)
                        }
                    }
                    // A forced update the app needs ends the handler early, so the last start time
                    // is not updated and startSuccess is never called. The URL is the first
                    // down_content entry, or an empty string when there is none.
                    if (t.data!!.version != null && t.data!!.version!!.force != null) {
                        Logger.log("t:" + Gson().toJson(t.data!!.version!!.force))
                        if (UpdateChecker.needUpdate(t.data!!.version!!.force!!.version_no)) {
                            view.showForceUpdate(
                                    t.data!!.version!!.force!!.version_no,
                                    t.data!!.version!!.force!!.content,
                                    if (t.data!!.version!!.force!!.down_content.isNotEmpty()) t.data!!.version!!.force!!.down_content[0].url else "")
                            return
                        }
                    }
                    // True when the two times fall on the same day in the device time zone. Both
                    // values are seconds, so they are scaled to milliseconds; for example,
                    // ServerTime 1700000000 becomes 1700000000000.
                    val isOpenNextDay = DateUtils.isSameDay(t.ServerTime * 1000,
                            UserInfoModel.getLastStartTime() * 1000, TimeZone.getDefault())
                    Logger.log("WelcomePresenter System.currentTimeMillis() 2:${System.currentTimeMillis()}")
                    Logger.log("WelcomePresenter isSameDay 2:$isOpenNextDay")
                    // A last start time of 0 means none was stored yet. This branch only logs.
                    if (!isOpenNextDay && UserInfoModel.getLastStartTime() != 0L) { //false 隔天第一次打开
                        Logger.log("WelcomePresenter clearHistory :")
                    }
                    // Saved after the comparison above, so that comparison always sees the
                    // previous launch's time.
                    UserInfoModel.setLastStartTime(t.ServerTime)
                    view.startSuccess(true, t.ServerTime)
                    Logger.log("WelcomePresenter startSuccess :")
                } else {
                    Logger.log("WelcomePresenter startError :")
                    view.startError()
                    // The server message is toasted only when data is present.
                    if (t.data != null)
                        ToastUtil.show(t.message)
                }
            }

            // Transport failures report startError with its default flag and show a fixed network
            // toast.
            override fun onError(e: Throwable) {
                super.onError(e)
                Logger.log("WelcomePresenter onError :")
                view.startError()
                ToastUtil.show("咦？网络开小差了？\n快去检查一下网络设置吧")
            }
        })
    }

    fun start(activity: ToolbarActivity) {
        val permissions = arrayListOf(
            PermissionMessage.READ_PHONE_STATE.permission,
            PermissionMessage.EXTRA_STORY.permission,
             PermissionMessage.FINE_LOCATION.permission,
            PermissionMessage.LOCATION.permission
        )
        // onGranted and onDenied both first close any dialog still showing from an earlier denial.
        activity.checkPermission(permissions,
                object : ToolbarActivity.PermissionCallback {
                    override fun onGranted() {
                        view.onPermissionsGranted()
                        if (dialog != null) {
                            if (dialog!!.isShowing){
                                dialog?.dismiss()
                            }
                        }
                    }

                    override fun onDenied(list: ArrayList<String>) {
                        if (dialog != null) {
                            if (dialog!!.isShowing){
                                dialog?.dismiss()
                            }
                        }
                        var sb = StringBuilder()
                        // Chooses settings mode, with a numbered list of denied permissions, from
                        // the second denial onward.
                        val setting = showCount > 1
                        if (setting) {
                            sb.append("应用运行必须获取相应权限哦\n请在设置或安全中心里开启\n\n")
                            // Each number comes from the permission's position in the denied list.
                            // A FINE_LOCATION entry has no branch, so it adds no line but still
                            // uses up a number.
                            for (i in list.indices) {
                                val last = i == list.size - 1
                                when (list[i]) {
                                    PermissionMessage.READ_PHONE_STATE.permission -> sb.append(i + 1).append(".获取手机信息").append(if (last) "" else "\n")
                                    PermissionMessage.EXTRA_STORY.permission -> sb.append(i + 1).append(".读写手机存储").append(if (last) "" else "\n")
                                    PermissionMessage.LOCATION.permission -> sb.append(i + 1).append(".获取定位信息").append(if (last) "" else "\n")
                                }
                            }
                        } else {
                            sb.append("应用运行必须获取相应权限哦\n请点击按钮重试")
                        }
                        // In retry mode the second button label is empty.
                        dialog = DialogFactory.createMessageDialog(
                            activity,
                            "提示",
                            sb.toString(),
                            if (setting) "立即前往设置中心" else "重试",
                            if (setting) "我已获取权限" else ""
                        )
                        // The dialog can only be closed through its buttons.
                        dialog?.setCancelable(false)
                        dialog?.getPositiveButton()?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // In settings mode the press opens this app's system details page,
                                // addressed by a package URI built from the app's package name.
                                if (setting) {
                                    //跳转到应用设置界面
                                    val intent = Intent()
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri = Uri.fromParts("package", App.instance.packageName, null)
                                    intent.data = uri
                                    activity.startActivity(intent)
                                    dialog?.dismiss()
                                    // Settings mode returns here; the retry-mode press calls
                                    // view.exit(), which WelcomeUI answers by asking again.
                                    return
                                }
                                dialog?.dismiss()
                                view.exit()
                            }
                        })
                        // Both modes exit from the second button, including the "already granted"
                        // press in settings mode.
                        dialog?.getNegativeButton()?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog?.dismiss()
                                view.exit()
                            }
                        })
                        dialog?.show()
                        // Counted only after the dialog is shown, so the next denial is judged
                        // against this one.
                        showCount += 1
                    }

                })
    }
}
