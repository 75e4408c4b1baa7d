/*
 * Fetches seven days of weather for the stored coordinates and stores the current readings, the
 * first day's range and a JSON list of the seven days in shared Constans fields. It then asks the
 * MyAppWidget3 provider to redraw from those fields. doWork blocks its worker thread on the latch
 * while the request runs on an Rx io thread and the Observer callbacks run on the main thread. The
 * flow follows MyWork2 but uses its own tag, MyAppWidget3, so each worker's chain of follow-up
 * requests is cancelled and replaced separately. A parsed answer queues the next run one minute
 * later, and a failed request queues one at once.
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

//近7日天气
    class MyWork3(
    context: Context, workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Released once by the request's terminal event in onCompleted or onError. Until then, doWork
     * keeps its worker thread waiting.
     */
    private val done = CountDownLatch(1)

    /**
     * Returns success once the answer is handled, so a process ended before that runs the work
     * again. Only onParsingSuccess and onError enqueue the next run.
     */
    override fun doWork(): Result {
        Log.i("AppWidget", "doWork！")
        getWeatherData()
        // Waiting here does not block the callbacks, which are delivered on the main thread, not
        // on this worker thread.
        done.await()
        return Result.success()
    }

    private fun getWeatherData() {
        Log.i("AppWidget", "getWeatherData！")
        // dailysteps=7 matches the seven daily entries the loop below reads. Longitude precedes
        // latitude in the path.
        val dataToUrl =
            BaseUrl.BASE_URL_OF_WEATHER + Constans.lng + "," + Constans.lat + "/weather.json?dailysteps=7"
        val subscription = CompositeSubscription()
        // subscribeOn and observeOn move the network call to an io thread and the result handling,
        // including the widget refresh, to the main thread.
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
                        // The body text is kept in a local so that both the parser check and the
                        // Gson parse can use it.
                        val string = data.string()
                        // Everything below runs only if the parser accepts the text. Otherwise
                        // onCompleted releases the latch without a widget refresh, and no next run
                        // is queued.
                        CommonTools.parsingReturnWeatherData(
                            string,
                            object : CommonTools.OnParsingReturnListener {
                                override fun onParsingSuccess() {
                                    val weatherModel = Gson().fromJson(
                                        string,
                                        WeatherM::class.java
                                    )
                                    // Throws if the parsed answer has no result object.
                                    val mResult =
                                        weatherModel.result!!
                                    // This list is filled and serialized only inside the daily
                                    // block, so an answer without an ok daily part leaves the
                                    // earlier my7DaysWeather value in place.
                                    val mListDayBean =
                                        ArrayList<DayBean>()
                                    //处理实时天气相关数据
                                    if (mResult.realtime?.status == "ok") {
                                        // Same handling as the day worker: fields change only when
                                        // realtime reports ok, and a missing air-quality
                                        // description is stored as the text null.
                                        val mRealtime = mResult.realtime
                                        if (mRealtime != null) {
                                            //温度
                                            var wendu = mRealtime.temperature.toString()
                                            // A reading of 23.0 is shown as 23°, while 23.5 stays
                                            // 23.5°.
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
                                    //处理未来7天天气相关数据
                                    if (mResult.daily?.status == "ok") {
                                        // The first entry gives the range shown in the widget
                                        // header, joined with ~ and no spaces, unlike the day
                                        // worker's spaced form.
                                        val mDaily = mResult.daily
                                        if (mDaily != null) {
                                            //温度区间
                                            Constans.qujian = mDaily.temperature[0].min
                                                .toString() + "~" + mDaily.temperature[0].max
                                                .toString() + "°C"
                                            // temperature, skycon_08h_20h and skycon_20h_32h must
                                            // each hold at least seven entries. Fewer entries
                                            // throw on the index, and a null entry throws.
                                            // The filled list is written to
                                            // Constans.my7DaysWeather as a JSON array, only when
                                            // daily status is "ok".
                                            for (i in 0..6) {
                                                // A fresh DayBean is built for each day and filled
                                                // from index i of the temperature list and the two
                                                // skycon lists.
                                                val mDayBean = DayBean(
                                                    "",
                                                    "", "", "", ""
                                                )
                                                //日期
                                                mDayBean.time =
                                                    mDaily.temperature[i].date.toString()
                                                //最小温度
                                                mDayBean.wenDuMin =
                                                    mDaily.temperature[i].min.toString()
                                                //最大温度
                                                mDayBean.wenDuMax =
                                                    mDaily.temperature[i].max.toString()
                                                // Each bound is trimmed separately, so a min of 18.0
                                                // and a max of 26.5 are stored as 18 and 26.5.
                                                if (mDayBean.wenDuMin
                                                        .endsWith(".0")
                                                ) {
                                                    mDayBean.wenDuMin =
                                                        mDayBean.wenDuMin.replace(".0", "")
                                                }
                                                if (mDayBean.wenDuMax
                                                        .endsWith(".0")
                                                ) {
                                                    mDayBean.wenDuMax =
                                                        mDayBean.wenDuMax.replace(".0", "")
                                                }
                                                //白天天气
                                                mDayBean.tianqi =
                                                    mDaily.skycon_08h_20h[i].value.toString()
                                                //晚上天气
                                                mDayBean.tianqiTwo =
                                                    mDaily.skycon_20h_32h[i].value.toString()
                                                // tianqi holds the 08h–20h skycon and tianqiTwo
                                                // holds the 20h–32h one. Rows are added in index
                                                // order, with day 0 first.
                                                mListDayBean.add(mDayBean)
                                            }
                                        }
                                        //保存数据
                                        Constans.my7DaysWeather = Gson().toJson(mListDayBean)
                                    }
                                    //更新桌面widget
                                    val appWidgetManager =
                                        AppWidgetManager.getInstance(
                                            MyApp.context
                                        )
                                    // Used only to look up the ids of every placed MyAppWidget3
                                    // instance, which are then passed to onUpdate.
                                    val componentName = ComponentName(
                                        MyApp.context!!,
                                        MyAppWidget3::class.java
                                    )
                                    // The provider builds its views from the values stored above,
                                    // for every MyAppWidget3 instance.
                                    MyAppWidget3().onUpdate(
                                        MyApp.context!!,
                                        appWidgetManager,
                                        appWidgetManager.getAppWidgetIds(componentName)
                                    )
                                    // As in the day worker, requests with this tag are cancelled
                                    // before the next one-minute run is queued, so the new request
                                    // takes the place of any earlier queued one.
                                    WorkManager.getInstance(MyApp.context!!)
                                        .cancelAllWorkByTag("MyAppWidget3")
                                    val myWorkRequest =
                                        OneTimeWorkRequest.Builder(MyWork3::class.java)
                                            .addTag("MyAppWidget3")
                                            .setInitialDelay(1, TimeUnit.MINUTES)
                                            .build()
                                    WorkManager.getInstance(MyApp.context!!)
                                        .enqueue(myWorkRequest)
                                }
                            })
                    }

                    // This path has no initial delay, so a failed request is retried right away
                    // rather than after a minute.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.i("AppWidget", "onError！$e")
                        WorkManager.getInstance(MyApp.context!!)
                            .cancelAllWorkByTag("MyAppWidget3")
                        val myWorkRequest =
                            OneTimeWorkRequest.Builder(MyWork3::class.java)
                                .addTag("MyAppWidget3")
                                .build()
                        WorkManager.getInstance(MyApp.context!!)
                            .enqueue(myWorkRequest)
                        // Counted down after the retry is handed to WorkManager, which lets doWork
                        // return success.
                        done.countDown()
                    }
                })
        )
    }
}
