/*
 * Declares the Retrofit endpoints. Each one returns an RxJava Observable of a Response wrapper.
 */
package com.cyvadex.dning.network

import com.cyvadex.dning.module.bean.ImageBean
import com.cyvadex.dning.module.bean.StartRet
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface ApiService {

    @GET("common/init")
    fun start(): Observable<Response<StartRet>>

    /**
     * Shares StartRet with start, so both calls parse the same payload type.
     */
    @GET("check-version")
    fun checkVersion(): Observable<Response<StartRet>>

//----------------------common api----------------------
    @Multipart
    @POST("common/upload")
    fun uploadImage(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<Response<ImageBean?>>

}
