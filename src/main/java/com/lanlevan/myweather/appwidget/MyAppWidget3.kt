/*
 * Shows the latest cached weather in a home-screen widget. Each update copies the city,
 * temperature, air quality, range and sky condition held in Constans into a RemoteViews layout,
 * makes taps open MainActivity, and binds a grid to UpdateService3. Updates are skipped until
 * Constans.wendu holds a value, so the widget stays untouched before a first fetch. Adding the
 * first instance cancels any work tagged MyAppWidget3 and queues one MyWork3 run under that tag,
 * and removing the last instance cancels that tag again.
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
class MyAppWidget3 : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        Log.i("AppWidget", "开始了更新")
        // An empty temperature means no weather has been stored yet, so returning here leaves
        // every instance in appWidgetIds untouched, not just the first.
        if (Constans.wendu==""){
            return
        }
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        Log.i("AppWidget", "结束了更新")
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // 当前 Widget 被删除时回调
        Log.i("AppWidget", "删除成功！")
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Cancelling by tag first means a re-enable does not leave an earlier MyWork3 request
        // queued next to the new one.
        WorkManager.getInstance( MyApp.context!!).cancelAllWorkByTag("MyAppWidget3")
        val myWorkRequest = OneTimeWorkRequest.Builder(MyWork3::class.java).addTag("MyAppWidget3").build()
        WorkManager.getInstance( MyApp.context!!).enqueue(myWorkRequest)
        Log.i("AppWidget", "创建成功！")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // The last instance is gone, so the shared refresh work stops.
        WorkManager.getInstance(MyApp.context!!).cancelAllWorkByTag("MyAppWidget3")
        Log.i("AppWidget", "删除成功！")
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.i("AppWidget", "onAppWidgetOptionsChanged！")
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.i("AppWidget", "onRestored！")
    }

    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Construct the RemoteViews object
        val pkgName = context.packageName
        val views = RemoteViews(pkgName, R.layout.my_app_widget3)

        views.setTextViewText(R.id.tvCityThree, Constans.city)
        views.setTextViewText(R.id.tvWenDuThree, Constans.wendu)
        views.setTextViewText(R.id.tvKongQiZhiLiangThree, Constans.kongqiZhiLiang)
        views.setTextViewText(R.id.tvWenDuQuJianThree, Constans.qujian)
        // The same tianqi code drives both the label and the icon, each mapped through
        // CommonTools.
        views.setTextViewText(R.id.tvTianQiThree, CommonTools.getTianQiStatus(Constans.tianqi))
        views.setImageViewResource(R.id.ivPicThree, CommonTools.getTianQiImage(Constans.tianqi))

        val widgetIntent = Intent(context, MainActivity::class.java)
        // Both taps open MainActivity with equal intents; the distinct request codes 202 and 203
        // keep them as two separate PendingIntents, and FLAG_CANCEL_CURRENT replaces any earlier
        // one with the same code on each update.
        val widgetPendingIntent =
            PendingIntent.getActivity(context, 202, widgetIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        views.setOnClickPendingIntent(R.id.llWidgetThree, widgetPendingIntent)

        val textIntent = Intent(context, MainActivity::class.java)
        val textPendingIntent = PendingIntent.getActivity(context, 203, textIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        views.setOnClickPendingIntent(R.id.tvTextThree, textPendingIntent)

        val serviceIntent = Intent(context, UpdateService3::class.java)
        // Each instance's grid gets its own widget id in the service intent.
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        views.setRemoteAdapter(R.id.gridViewThree, serviceIntent)

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
        // Asking for a data refresh makes an already bound grid reload its items, so new three-day
        // values appear even when the adapter intent is unchanged.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridViewThree)
    }
}
