/*
 * Fetches weather for the stored coordinates, writes the parsed values into Constans, asks
 * MyAppWidget to update its instances and schedules itself again one minute later. doWork starts
 * the request, then blocks on a one-count latch that the Observer releases in onCompleted or
 * onError, so the worker's Result is reported only after a terminal callback. Network callbacks
 * are observed on the main thread while doWork waits on the worker's background thread. A failed
 * request replaces the tagged work with an immediate new run, and a successful parse queues the
 * next run with a one-minute delay.
 */
package com.lanlevan.myweather.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.MyApp
import com.lanlevan.myweather.api.BaseUrl
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.bean.DayBean
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.tools.CommonTools
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class MyWork(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * Released once per run, by whichever terminal callback arrives.
     */
    private val done = CountDownLatch(1)

    override fun doWork(): Result {
        Log.i("AppWidget", "doWork！")
        getWeatherData()
        // The work lasts until the answer is handled, so a process ended before that runs it again
        // and the refresh loop goes on.
        done.await()
        return Result.success()
    }

    private fun getWeatherData() {
        Log.i("AppWidget", "getWeatherData！")
        // The path asks for three daily steps, which the loop below reads as indices 0 to 2; for
        // example lng 116.4 and lat 39.9 give a path ending in
        // 116.4,39.9/weather.json?dailysteps=3.
        val address = BaseUrl.BASE_URL_OF_WEATHER+Constans.lng+","+Constans.lat+"/weather.json?dailysteps=3"
        val compositeSubscription = CompositeSubscription()
        compositeSubscription.add(RetrofitHelper.getInstance(MyApp.context!!).server.getDataByUrl(address).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {
                override fun onCompleted() {
                    done.countDown()
                }

                override fun onError(e: Throwable?) {
                    e!!.printStackTrace()
                    Log.i("AppWidget", "onError！" + e)
                    // On failure the tagged work is cleared and a new run is queued with no delay,
                    // then the latch is released so doWork can return.
                    WorkManager.getInstance(MyApp.context!!).cancelAllWorkByTag("MyAppWidget")
                    val myWorkRequest = OneTimeWorkRequest.Builder(MyWork::class.java).addTag("MyAppWidget").build()
                    WorkManager.getInstance(MyApp.context!!).enqueue(myWorkRequest)
                    done.countDown()
                }

                override fun onNext(t: ResponseBody?) {
                    // A ResponseBody can be read only once, so str is kept for both the parse
                    // check and the Gson decode below.
                    val str = t!!.string()
                    CommonTools.parsingReturnWeatherData(str, object : CommonTools.OnParsingReturnListener {
                        override fun onParsingSuccess() {
                            val weatherM = Gson().fromJson(str, WeatherM::class.java)
                            val result = weatherM.result

                            val dayBeans = ArrayList<DayBean>()

                            // Realtime and daily blocks are each applied only when present with
                            // status ok; otherwise the earlier Constans values stay in place.
                            if (result!!.realtime != null) {
                                if (result.realtime!!.status == "ok") {
                                    val realtime = result.realtime
                                    if (realtime != null) {
                                        val temperature = realtime.temperature
                                        // Whole values drop their trailing .0: 25.0 becomes "25°",
                                        // while 25.5 stays "25.5°".
                                        Constans.wendu = (if (temperature.toString().endsWith(".0")) temperature.toString().replace(".0", "") else temperature.toString()) + "°"
                                        Constans.kongqiZhiLiang = realtime.air_quality?.description?.chn.toString()
                                        Constans.tianqi = realtime.skycon.toString()
                                    }
                                }
                            }
                            if (result.daily != null) {
                                if (result.daily!!.status == "ok") {
                                    val daily = result.daily
                                    if (daily != null) {
                                        // Today's range is stored without trimming, so 18.0 and
                                        // 26.0 give "18.0~26.0°C".
                                        Constans.qujian = daily.temperature[0].min.toString() + "~" + daily.temperature[0].max.toString() + "°C"

                                        // Each of the three days gets its date, trimmed min and
                                        // max, and sky code; 12.0 becomes "12" but 12.5 is kept as
                                        // is.
                                        for (i in 0..2) {
                                            val dayBean = DayBean("", "", "", "", "")
                                            dayBean.time = daily.temperature[i].date.toString()
                                            dayBean.wenDuMin = daily.temperature[i].min.toString()
                                            dayBean.wenDuMax = daily.temperature[i].max.toString()
                                            if (dayBean.wenDuMin.endsWith(".0")) {
                                                dayBean.wenDuMin = dayBean.wenDuMin.replace(".0", "")
                                            }
                                            if (dayBean.wenDuMax.endsWith(".0")) {
                                                dayBean.wenDuMax = dayBean.wenDuMax.replace(".0", "")
                                            }
                                            dayBean.tianqi = daily.skycon[i].value.toString()
                                            dayBeans.add(dayBean)
                                        }
                                    }
                                    // The three days are kept in Constans as one JSON string of
                                    // the DayBean list.
                                    Constans.my3DaysWeather = Gson().toJson(dayBeans)
                                }
                            }

                            // The provider builds its views from the values stored above, for
                            // every MyAppWidget instance.
                            val appWidgetManager = AppWidgetManager.getInstance(MyApp.context)
                            MyAppWidget().onUpdate(MyApp.context!!, appWidgetManager, appWidgetManager.getAppWidgetIds(ComponentName(MyApp.context!!, MyAppWidget::class.java)))
                            // 取消当前后台任务
                            WorkManager.getInstance(MyApp.context!!).cancelAllWorkByTag("MyAppWidget")
                            // Clearing the tag before queuing keeps the new one-minute request
                            // from sitting next to an earlier pending one; this delayed request is
                            // what keeps the refresh cycling.
                            val myWorkRequest = OneTimeWorkRequest.Builder(MyWork::class.java).addTag("MyAppWidget").setInitialDelay(1, TimeUnit.MINUTES).build()
                            WorkManager.getInstance(MyApp.context!!).enqueue(myWorkRequest)
                        }
                    })
                }
            }))
    }
}
