package com.cyvadex.dning.network

import com.cyvadex.dning.event.LifecycleState
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.RequestBody

object RequestHelper {
    /**
     * 网络请求，可以设置延时执行
     */
    fun <T> requestWithDelay(
        ob: Observable<Response<T>>,
        observer: BaseObserver<T>,
        delay: Long = 0L
    ) {
        // The request is cut off once the view's lifecycle emits DESTROY, also while a delayed
        // result waits, as takeUntil is last. takeUntil then completes the stream, so onComplete
        // still runs.
        ob.subscribeOn(Schedulers.io())
            .delay(delay, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .compose(takeUntilEvent<Response<T>>(LifecycleState.DESTROY, observer.baseView.lifecycle()))
            .subscribe(observer)
    }


    private fun <T> takeUntilEvent(
        event: LifecycleState, lifecycle: Subject<LifecycleState>
    ): ObservableTransformer<T, T> {
        // Other states are ignored. take(1) ends the trigger after the first DESTROY.
        val until = lifecycle.filter { it == event }.take(1)
        return ObservableTransformer { upstream -> upstream.takeUntil(until) }
    }

    fun createTextBody(desc: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), desc)
    }

    fun createImageBody(file: File): RequestBody {
        return RequestBody.create(MediaType.parse("image/png"), file)
    }
}
