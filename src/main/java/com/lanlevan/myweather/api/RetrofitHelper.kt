/*
 * Builds one shared Retrofit setup. It uses an OkHttp client with timeouts, retries, body logging
 * and no proxy, plus Gson parsing and RxJava 1 calls. getInstance creates it once and reuses it,
 * and server hands out RetrofitService proxies from it.
 */
package com.lanlevan.myweather.api

import android.content.Context

import com.google.gson.GsonBuilder

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitHelper private constructor(pContext: Context) {
    private var mRetrofit: Retrofit? = null
    private val mContext: Context = pContext
    private var client: OkHttpClient
    private var factory: GsonConverterFactory
    private val logInterceptor = HttpLoggingInterceptor(HttpLogger())
        .setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * Runs after logInterceptor is set, because Kotlin runs initializers in declaration order;
     * resetApp reads client and factory, so init() must come last.
     */
    init {
        client = OkHttpClient()
            .newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(logInterceptor)
            .proxy(Proxy.NO_PROXY)// 禁止使用OKhttp自带的代理设置
            .build()

        factory = GsonConverterFactory
            .create(GsonBuilder().create())

        init()
    }

    //单例模式
    companion object {
        private var instance: RetrofitHelper? = null

        /**
         * Only the context from the first call is kept; contexts passed on later calls are
         * ignored.
         */
        fun getInstance(context: Context): RetrofitHelper {
            if (instance == null) {
                instance = RetrofitHelper(context)
            }
            return instance!!
        }
    }

    /**
     * Each read creates a new proxy from the same Retrofit instance.
     */
    val server: RetrofitService get() {
        return mRetrofit!!.create(RetrofitService::class.java)
    }

    private fun init() {
        resetApp()
    }

    private fun resetApp() {
        // Retrofit throws in build() unless the root URL ends with a slash.
        mRetrofit = Retrofit.Builder()
            .addConverterFactory(factory)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(client)
            .baseUrl(BaseUrl.BASE_START_URL)
            .build()
    }
}
