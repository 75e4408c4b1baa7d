/*
 * Fetches the current day's weather for the stored coordinates, redraws the second home-screen
 * widget, and then queues itself to run again. doWork starts the request and blocks its worker
 * thread on the latch until the Observer, which runs on the main thread, reaches onCompleted or
 * onError. The parsed values go into shared Constans fields first, and the RemoteViews are then
 * filled from those fields. Any value missing from this answer keeps what an earlier run, or
 * another worker writing the same fields, left there. A parsed answer queues the next run one
 * minute later, and a failed request queues one right away.
 */
package com.lanlevan.myweather.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log
import android.widget.RemoteViews
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.MyApp
import com.lanlevan.myweather.R
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.tools.CommonTools
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

//当天天气
    class MyWork2(
    context: Context, workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Starts at one and is released by the request's single terminal event, onCompleted or
     * onError. doWork waits on it, so the worker does not finish before the answer has been
     * handled.
     */
    private val done = CountDownLatch(1)

    /**
     * Returns success once the answer is handled, so a process ended before that runs the work
     * again. The next run is scheduled only from onParsingSuccess and onError, so the one-minute
     * loop stops if neither of them runs.
     */
    override fun doWork(): Result {
        Log.i("AppWidget", "doWork！")
        getWeatherData()
        // Blocks the background thread that WorkManager gives to doWork. The callbacks are
        // delivered on the main thread, so waiting here does not hold them up.
        done.await()
        return Result.success()
    }

    /**
     * 获取当天天气
     */
    private fun getWeatherData() {
        Log.i("AppWidget", "getWeatherData！")
        // Longitude comes before latitude in the path. dailysteps=1 here, against 7 in MyWork3,
        // matches reading only index 0 of the daily temperatures below.
        val dataToUrl =
            BaseUrl.BASE_URL_OF_WEATHER + Constans.lng + "," + Constans.lat + "/weather.json?dailysteps=1"
        val subscription = CompositeSubscription()
        // The network call runs on an Rx io thread, and the callbacks below are delivered on the
        // main thread, where the RemoteViews and WorkManager calls are made.
        subscription.add(
            RetrofitHelper.getInstance(MyApp.context!!)
                .server
                .getDataByUrl(dataToUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {
                        done.countDown()
                    }
                    override fun onNext(data: ResponseBody) {
                        // string() reads the whole body, and the text is kept in a local because
                        // both the parser check and the Gson parse below use it.
                        val string = data.string()
                        // parsingReturnWeatherData decides from the text whether onParsingSuccess
                        // is called. When it is not, onCompleted still releases the latch, but the
                        // widget is not redrawn.
                        CommonTools.parsingReturnWeatherData(
                            string,
                            object : CommonTools.OnParsingReturnListener {
                                override fun onParsingSuccess() {
                                    val weatherModel =
                                        Gson().fromJson(string, WeatherM::class.java)
                                    // Throws if the parsed answer has no result object.
                                    val mResult =
                                        weatherModel.result!!
                                    //处理实时天气相关数据
                                    if (mResult.realtime?.status == "ok") {
                                        // These fields change only when realtime reports ok. When
                                        // air_quality or its description is missing, the chain is
                                        // null and toString stores the text null.
                                        val mRealtime = mResult.realtime
                                        if (mRealtime != null) {
                                            //温度
                                            var wendu = mRealtime.temperature.toString()
                                            // Drops a trailing .0 from whole-number readings: 23.0
                                            // becomes 23 and is stored as 23°, while a reading
                                            // such as 23.5 is kept as it is.
                                            if (wendu.endsWith(".0")) {
                                                wendu = wendu.replace(".0", "")
                                            }
                                            Constans.wendu = wendu + "°"
                                            //空气质量
                                            Constans.kongqiZhiLiang =
                                                mRealtime.air_quality?.description?.chn.toString()
                                            //天气情况
                                            Constans.tianqi = mRealtime.skycon.toString()
                                        }
                                    }
                                    //处理每日天气相关数据
                                    if (mResult.daily?.status == "ok") {
                                        // Only the first daily entry is read, joined as min ~
                                        // max°C with spaces around the tilde and without the .0
                                        // trimming applied to the current temperature.
                                        val mDaily = mResult.daily
                                        if (mDaily != null) {
                                            //温度区间
                                            Constans.qujian = mDaily.temperature[0].min
                                            .toString() + " ~ " + mDaily.temperature[0].max
                                                .toString() + "°C"
                                        }
                                    }
                                    //远程view，用于更新桌面widget
                                    val remoteViews = RemoteViews(
                                        MyApp.context!!
                                            .packageName, R.layout.my_app_widget2
                                    )
                                    //设置城市
                                    remoteViews.setTextViewText(R.id.tvCityTwo, Constans.city)
                                    //设置当前温度
                                    remoteViews.setTextViewText(R.id.tvWenDuTwo, Constans.wendu)
                                    //设置空气质量
                                    remoteViews.setTextViewText(
                                        R.id.tvKongQiZhiLiangTwo,
                                        Constans.kongqiZhiLiang
                                    )
                                    //设置温度区间
                                    remoteViews.setTextViewText(
                                        R.id.tvWenDuQuJianTwo,
                                        Constans.qujian
                                    )
                                    //设置天气情况
                                    remoteViews.setTextViewText(
                                        R.id.tvTianQiTwo,
                                        CommonTools.getTianQiStatus(Constans.tianqi)
                                    )
                                    //设置天气图标
                                    remoteViews.setImageViewResource(
                                        R.id.ivPicTwo,
                                        CommonTools.getTianQiImage(Constans.tianqi)
                                    )
                                    //更新桌面widget
                                    val appWidgetManager =
                                        AppWidgetManager.getInstance(
                                            MyApp.context
                                        )
                                    // Names the provider class, so updateAppWidget gives these
                                    // same views to every placed instance of that widget.
                                    val componentName = ComponentName(
                                        MyApp.context!!,
                                        MyAppWidget2::class.java
                                    )
                                    appWidgetManager.updateAppWidget(
                                        componentName,
                                        remoteViews
                                    )
                                    //一分钟后再次执行，持续更新widget
                                    WorkManager.getInstance(MyApp.context!!)
                                        .cancelAllWorkByTag("MyAppWidget2")
                                    // Cancelling by tag first drops requests already queued with
                                    // this tag, so the new one-minute request takes their place
                                    // instead of adding to them. The shared tag is what ties the
                                    // chain of runs together.
                                    val myWorkRequest =
                                        OneTimeWorkRequest.Builder(MyWork2::class.java)
                                            .addTag("MyAppWidget2")
                                            .setInitialDelay(1, TimeUnit.MINUTES)
                                            .build()
                                    WorkManager.getInstance(MyApp.context!!)
                                        .enqueue(myWorkRequest)
                                }
                            })
                    }

                    // This path queues a new run with no initial delay, so a failed request is
                    // retried right away rather than after a minute.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.i("AppWidget", "onError！$e")
                        //请求网络失败，重新提交请求任务
                        WorkManager.getInstance(MyApp.context!!)
                            .cancelAllWorkByTag("MyAppWidget2")
                        val myWorkRequest =
                            OneTimeWorkRequest.Builder(MyWork2::class.java)
                                .addTag("MyAppWidget2")
                                .build()
                        WorkManager.getInstance(MyApp.context!!)
                            .enqueue(myWorkRequest)
                        // Released only after the retry request is handed to WorkManager, so
                        // doWork returns success once the next run has been queued.
                        done.countDown()
                    }
                })
        )
    }
}
