/*
 * Draws the second home-screen weather widget from values in Constans. While any instance exists,
 * it keeps a MyWork2 request tagged with the class's simple name. Each id passed to onUpdate goes
 * through updateAppWidget, which stops early when Constans.wendu is empty, then fills the texts
 * and icon, links a tap to MainActivity and pushes the result. onEnabled replaces any queued
 * request under the tag, and onDisabled cancels it.
 */
package com.lanlevan.myweather.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.MainActivity
import com.lanlevan.myweather.MyApp
import com.lanlevan.myweather.R
import com.lanlevan.myweather.tools.CommonTools

/**
 * Implementation of App Widget functionality.
 */
class MyAppWidget2 : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        // super routes the broadcast to onUpdate and the other callbacks.
        super.onReceive(context, intent)

    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        Log.i("MyAppWidget2", "开始了更新")


        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }


        Log.i("MyAppWidget2", "结束了更新")
    }

    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // The check sits inside the per-id method, so it repeats for every id, and an empty value
        // leaves all instances untouched.
        if (Constans.wendu == "") {
            return
        }
        // Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.my_app_widget2)

        // Every instance shares one view set: the final push targets the whole MyAppWidget2
        // component, so each loop pass redraws all instances with the same values.
        views.setTextViewText(R.id.tvCityTwo, Constans.city)
        views.setTextViewText(R.id.tvWenDuTwo, Constans.wendu)
        views.setTextViewText(R.id.tvKongQiZhiLiangTwo, Constans.kongqiZhiLiang)
        views.setTextViewText(R.id.tvWenDuQuJianTwo, Constans.qujian)
        // The status text and the icon both come from Constans.tianqi via CommonTools.
        views.setTextViewText(R.id.tvTianQiTwo, CommonTools.getTianQiStatus(Constans.tianqi))

        views.setImageViewResource(R.id.ivPicTwo, CommonTools.getTianQiImage(Constans.tianqi))

        // Request code 201 keeps this PendingIntent separate from the first widget's, so
        // FLAG_CANCEL_CURRENT here does not cancel theirs.
        views.setOnClickPendingIntent(
            R.id.llWidgetTwo,
            PendingIntent.getActivity(
                context, 201, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(ComponentName(context, MyAppWidget2::class.java), views)
    }


    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Log.i("MyAppWidget2", "删除成功！")
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // The tag is the class's simple name, MyAppWidget2. Cancelling before enqueueing keeps the
        // new request from joining an earlier one under that tag. MyApp.context must be non-null
        // for the !! calls.
        WorkManager.getInstance(MyApp.context!!).cancelAllWorkByTag(MyAppWidget2::class.simpleName!!)

        val myWork =
            OneTimeWorkRequest.Builder(MyWork2::class.java).addTag(MyAppWidget2::class.simpleName!!).build()


        WorkManager.getInstance(MyApp.context!!).enqueue(myWork)
        Log.i("MyAppWidget2", "创建成功！")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // The last instance is gone, so the shared refresh work stops.
        WorkManager.getInstance(MyApp.context!!).cancelAllWorkByTag(MyAppWidget2::class.simpleName!!)
        Log.i("MyAppWidget2", "删除成功！")
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }


}
