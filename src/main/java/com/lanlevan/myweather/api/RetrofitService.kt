/*
 * Declares the backend calls for Retrofit. Form posts send each map entry as a field, and every
 * call returns an RxJava 1 Observable of the raw body, which callers parse themselves.
 */
package com.lanlevan.myweather.api

import okhttp3.ResponseBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

import rx.Observable

/** retrofit在这里自动对应参数及请求
 * **/

@JvmSuppressWildcards
interface RetrofitService {
    @FormUrlEncoded
    @POST(BaseUrl.login)
    fun login(@FieldMap map: Map<String, Any>): Observable<ResponseBody>

    @FormUrlEncoded
    @POST(BaseUrl.editUser)
    fun editUser(@FieldMap map: Map<String, Any>): Observable<ResponseBody>

    @FormUrlEncoded
    @POST(BaseUrl.xieyi)
    fun xieyi(@FieldMap map: Map<String, Any>): Observable<ResponseBody>

    @POST(BaseUrl.fenxiang)
    fun fenxiang(): Observable<ResponseBody>

    @POST(BaseUrl.hidden)
    fun hiddenTuBiao(): Observable<ResponseBody>


    /**
     * A full URL passed here overrides the Retrofit root, while a relative one is resolved against
     * it.
     */
    @GET
    fun getDataByUrl(
        @Url url: String
    ): Observable<ResponseBody>

    /**
     * Each map entry is sent as a request header.
     */
    @GET
    fun getRiLiDataByUrl(
        @HeaderMap map: HashMap<String, Any>,
        @Url url: String
    ): Observable<ResponseBody>

}
