/*
 * Draws the first home-screen weather widget from values held in Constans. onUpdate skips drawing
 * when Constans.wendu is empty. Otherwise updateAppWidget fills each instance's texts and icon,
 * wires taps to MainActivity and attaches a grid fed by UpdateService. onEnabled queues a tagged
 * MyWork request when the first instance appears, and onDisabled cancels it when the last one
 * goes.
 */
package com.lanlevan.myweather.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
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
class MyAppWidget : AppWidgetProvider() {


    override fun onReceive(context: Context, intent: Intent) {
        // super dispatches the broadcast to onUpdate and the other callbacks; without it they
        // would never run.
        super.onReceive(context, intent)

    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        Log.i("AppWidget", "开始了更新")

        // Returns before the loop, so no instance is redrawn in this pass.
        if (Constans.wendu == "") {
            return
        }

        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }


        Log.i("AppWidget", "结束了更新")
    }

    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.my_app_widget)

        views.setTextViewText(R.id.tvCityOne, Constans.city)
        views.setTextViewText(R.id.tvWenDuOne, Constans.wendu)
        views.setTextViewText(R.id.tvKongQiZhiLiangOne, Constans.kongqiZhiLiang)
        views.setTextViewText(R.id.tvWenDuQuJianOne, Constans.qujian)

        // The status text and the icon are both derived from Constans.tianqi through CommonTools.
        views.setTextViewText(R.id.tvTianQiOne, CommonTools.getTianQiStatus(Constans.tianqi))
        views.setImageViewResource(R.id.ivPicOne, CommonTools.getTianQiImage(Constans.tianqi))

        // Request codes 200 and 204 keep the two tap intents apart. Otherwise the identical
        // intents would match, and FLAG_CANCEL_CURRENT would cancel the other one's PendingIntent.
        views.setOnClickPendingIntent(
            R.id.llWidgetOne,
            PendingIntent.getActivity(
                context, 200, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )

        views.setOnClickPendingIntent(
            R.id.tvTextOne,
            PendingIntent.getActivity(
                context, 204, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )

        // The widget id travels as an extra to UpdateService, which supplies the grid's items.
        val mIntent = Intent(context, UpdateService::class.java)
        mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        views.setRemoteAdapter(R.id.gridViewOne, mIntent)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
        // This comes after the adapter is attached, so the grid's items are fetched again from the
        // service.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridViewOne)

    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Log.i("AppWidget", "删除成功！")
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Cancelling the tag first means the new request does not stack on an earlier one under
        // the same tag. MyApp.context must be set here, or the !! throws.
        WorkManager.getInstance(MyApp.context!!).cancelAllWorkByTag("MyAppWidget")
        val myWork =
            OneTimeWorkRequest.Builder(MyWork::class.java).addTag("MyAppWidget").build()


        WorkManager.getInstance(MyApp.context!!).enqueue(myWork)

        Log.i("AppWidget", "创建成功！")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // The last instance is gone, so the shared refresh work stops.
        WorkManager.getInstance(MyApp.context!!).cancelAllWorkByTag("MyAppWidget")
        Log.i("AppWidget", "删除成功！")
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.i("AppWidget", "onAppWidgetOptionsChanged！")
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.i("AppWidget", "onRestored！")
    }


}
