/*
 * Serves as the base RxJava observer for Response-wrapped results, showing a loading indicator and
 * hiding it after each value, an error or completion. On each value it records the server clock
 * offset for fresh responses. Code 551 clears user info and opens the welcome screen. Other
 * failure codes show their message as a toast when enabled. Subclasses must call super in onNext
 * and onError.
 */
package com.cyvadex.dning.network

import androidx.annotation.CallSuper
import com.cyvadex.dning.App
import com.cyvadex.dning.util.Logger
import com.cyvadex.dning.util.ToastUtil
import com.cyvadex.dning.module.UserInfoModel
import com.cyvadex.dning.ui.activity.WelcomeUI
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T>(
        val baseView: BaseNetView,
        private val showLoading: Boolean = true,
        private val showErrorToast: Boolean = false,
        private val cancelable: Boolean = false
) : Observer<Response<T>> {

    /**
     * The loading indicator appears as soon as the observer is constructed, before any request is
     * subscribed.
     */
    init {
        Logger.log("XtmObserver:getAppCacheData~~~~")
        if (showLoading) {
            baseView.showLoading("", cancelable)
        }
    }

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * For a single-value stream, hideLoading runs once in onNext and then again here.
     */
    override fun onComplete() {
        if (showLoading) {
            baseView.hideLoading()
        }
    }

    @CallSuper
    override fun onError(e: Throwable) {
        e?.printStackTrace()
        if (showLoading) {
            baseView.hideLoading()
        }
        if (showErrorToast) {
            ToastUtil.show("咦？网络开小差了？\n快去检查一下网络设置吧")
        }
    }

    @CallSuper
    override fun onNext(t: Response<T>) {
        // Offset means server time minus local time, in milliseconds; ServerTime comes in seconds.
        // For example, server 1000 and local 999500 give 500. Cached responses keep the old offset
        // and always toast, whatever showErrorToast is.
        if (!t.isCache) {
            val cTime = System.currentTimeMillis()
            UserInfoModel.setServiceTimeDiff(t.ServerTime * 1000 - cTime)
        } else {
            ToastUtil.show("咦？网络开小差了？\n快去检查一下网络设置吧")
        }
        when (t.code) {
            551 -> {//登录未验证
                UserInfoModel.clearUserInfo(true)
                WelcomeUI.launch(App.getInstance())
                ToastUtil.show("登录验证失败")
            }
            // Codes 258 and 200 count as success and need no handling here.
            258, 200 -> {
            }
            else -> {
                t.message?.let {
                    if (showErrorToast) {
                        ToastUtil.show(it)
                    }
                }
            }
        }
        if (showLoading) {
            baseView.hideLoading()
        }
    }
}
