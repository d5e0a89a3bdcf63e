/*
 * Defines the view contract for network calls: a loading indicator to toggle, plus a lifecycle
 * subject that RequestHelper watches for DESTROY.
 */
package com.cyvadex.dning.network

import com.cyvadex.dning.event.LifecycleState
import io.reactivex.subjects.Subject

interface BaseNetView {
    /**
     * 显示动画
     */
    fun showLoading(msg: String, cancelable: Boolean)

    /**
     * 隐藏
     */
    fun hideLoading()

    fun lifecycle(): Subject<LifecycleState>

}
