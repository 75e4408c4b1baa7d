/*
 * Tests the three home-screen widgets end to end. ShadowWidgetHost sends provider-wide updates to
 * each widget id. The @Before clears the WorkManager and androidx.startup singletons and reruns
 * InitializationProvider, so WorkManager starts for this test's application. place() adds two
 * instances of a provider from its manifest XML, and the test waits until the worker's refresh
 * writes the server's weather into both. It also checks widget 2's layout at minimum width, that
 * deleting one instance leaves queued work, the 3- and 7-day grid factories, and the toast when no
 * location is stored.
 */
package com.lanlevan.myweather

import android.Manifest
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.gson.Gson
import com.lanlevan.myweather.appwidget.MyAppWidget
import com.lanlevan.myweather.appwidget.MyAppWidget2
import com.lanlevan.myweather.appwidget.MyAppWidget3
import com.lanlevan.myweather.appwidget.UpdateService
import com.lanlevan.myweather.appwidget.UpdateService3
import com.lanlevan.myweather.bean.WeatherM
import com.lanlevan.myweather.tools.CommonTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.time.Clock
import java.time.Instant
import java.time.ZoneId

/** The widget host's part that Robolectric leaves out: an update by provider reaches each of its widgets. */
@Implements(AppWidgetManager::class)
class ShadowWidgetHost : ShadowAppWidgetManager() {
    @Implementation
    fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)
}

/** The three home-screen widgets, refreshed by their WorkManager workers from the stand-in server. */
@Config(shadows = [ShadowWidgetHost::class])
class WidgetTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)

    @Before
    fun startWorkManager() {
        // Pinned for the whole test, so the server's answers read by the test and by the workers
        // come from the same moment.
        server.clock = Clock.fixed(Instant.now(), ZoneId.systemDefault())
        // WorkManager and androidx.startup keep the singletons of an earlier test's application.
        WorkManagerImpl.setDelegate(null)
        // With AppInitializer's static instance cleared, setupContentProvider runs the
        // initializers again for the current application.
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java) // as the platform starts the app
    }

    @After
    fun freeClock() {
        server.clock = Clock.systemDefaultZone()
    }

    /**
     * Places two instances of [type] with the initial layout of the appwidget-provider XML its
     * manifest receiver names: the first enables the provider (onEnabled), then both update.
     */
    private fun place(type: Class<out AppWidgetProvider>): List<View> {
        // GET_META_DATA is needed for loadXmlMetaData below. single() fails unless exactly one
        // receiver has this class name.
        val receiver = app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setPackage(app.packageName), PackageManager.GET_META_DATA).single { it.activityInfo.name == type.name }
        val xml = receiver.activityInfo.loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Skips parser events up to the appwidget-provider start tag, whose attributes are read
        // next.
        while (xml.name != "appwidget-provider") xml.next()
        // Gives 0 if the XML has no initialLayout attribute.
        val layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
        // Robolectric keeps one "enabled" flag for all providers; the platform enables each one.
        ReflectionHelpers.setStaticField(ShadowAppWidgetManager::class.java, "isWidgetsEnabled", false)
        // Creates two widget ids for the provider and returns the view the shadow keeps for each
        // one, which later updates change in place.
        return shadowOf(manager).createWidgets(type, layout, 2).map { shadowOf(manager).getViewFor(it) }
    }

    /** The grid's factory from the service registered as the platform requires of a widget's list service. */
    private fun grid(type: Class<out RemoteViewsService>): RemoteViewsService.RemoteViewsFactory {
        // The grid's service must be declared with the BIND_REMOTEVIEWS permission.
        assertEquals(Manifest.permission.BIND_REMOTEVIEWS, app.packageManager.getServiceInfo(ComponentName(app, type), 0).permission)
        return Robolectric.setupService(type).onGetViewFactory(Intent(app, type))
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * dailysteps sets how many days come back, so serverNow(7) has seven daily temperatures.
     */
    private fun serverNow(days: Int) = Gson().fromJson(
        URL(server.weatherUrl + "116.4,39.9/weather.json?dailysteps=$days").readText(), WeatherM::class.java).result!!

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured with real fonts
    fun enablingEachWidgetShowsTheServersWeather() {
        val now = serverNow(3).realtime!!
        // Drops a trailing ".0" from the Double's text, so 23.0 shows as "23°" while 23.5 stays
        // "23.5°".
        val shown = listOf("北京", now.temperature.toString().removeSuffix(".0") + "°", CommonTools.getTianQiStatus(now.skycon))
        Constans.city = "北京"; Constans.lng = "116.4"; Constans.lat = "39.9"
        for ((type, ids) in listOf(
            MyAppWidget::class.java to listOf(R.id.tvCityOne, R.id.tvWenDuOne, R.id.tvTianQiOne),
            MyAppWidget2::class.java to listOf(R.id.tvCityTwo, R.id.tvWenDuTwo, R.id.tvTianQiTwo),
            MyAppWidget3::class.java to listOf(R.id.tvCityThree, R.id.tvWenDuThree, R.id.tvTianQiThree))) {
            Constans.wendu = "" // no weather stored: only the worker's refresh can fill the views
            val views = place(type)
            // The provider's simple name is the failure message, naming which widget did not fill.
            assertTrue(type.simpleName, waitUntil { views.all { v -> ids.map { text(v, it) } == shown } })
            // The layout check runs on the first instance of widget 2 only.
            if (type == MyAppWidget2::class.java) readsInFullAtMinimumWidth(views[0])
            // Removing one of the two instances keeps the other's next refresh queued.
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, type)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, manager.getAppWidgetIds(ComponentName(app, type))[0]))
            // Lets the deletion broadcast be handled before the queued work is read.
            ShadowLooper.idleMainLooper()
            // Work is looked up by a tag equal to the provider's simple name.
            val works = WorkManager.getInstance(app).getWorkInfosByTag(type.simpleName).get()
            assertTrue(type.simpleName, works.any { it.state == WorkInfo.State.ENQUEUED })
        }
        val days3 = grid(UpdateService::class.java)
        assertEquals(3, days3.count)
        // Inflates the RemoteViews into a throwaway FrameLayout parent, so its texts can be read.
        assertEquals("今天", text(days3.getViewAt(0)!!.apply(app, FrameLayout(app)), R.id.tvDate1))
        val days7 = grid(UpdateService3::class.java)
        assertEquals(7, days7.count)
        val day7 = serverNow(7).daily!!.temperature[6]
        // Expects "min~max°" with ".0" dropped, so "5.0" and "12.0" give "5~12°".
        assertEquals(day7.min!!.removeSuffix(".0") + "~" + day7.max!!.removeSuffix(".0") + "°",
            text(days7.getViewAt(6)!!.apply(app, FrameLayout(app)), R.id.tvWenDuThree))
    }

    /** Widget 2 laid out at its 180dp minimum shows its five texts uncut for cities of up to five characters. */
    private fun readsInFullAtMinimumWidth(widget: View) {
        // Converts dp to pixels. At density 2, 180 dp is 360 px.
        val dp = app.resources.displayMetrics.density
        // Saved here and put back at the end, so the remaining providers' checks expect the same
        // city.
        val shownCity = Constans.city
        // Tries a three- and a five-character city name.
        for (city in listOf("成都市", "乌鲁木齐市")) {
            Constans.city = city
            // Calls onUpdate directly with the current ids, so the views are rebuilt with the new
            // city.
            MyAppWidget2().onUpdate(app, manager, manager.getAppWidgetIds(ComponentName(app, MyAppWidget2::class.java)))
            // Lays the widget out at exactly 180 × 110 dp.
            widget.measure(MeasureSpec.makeMeasureSpec((180 * dp).toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((110 * dp).toInt(), MeasureSpec.EXACTLY))
            widget.layout(0, 0, widget.measuredWidth, widget.measuredHeight)
            for (id in listOf(R.id.tvWenDuTwo, R.id.tvCityTwo, R.id.tvTianQiTwo, R.id.tvWenDuQuJianTwo, R.id.tvKongQiZhiLiangTwo)) {
                val tv = widget.findViewById<TextView>(id)
                // Moves the text's bounds into the widget's own coordinates, so they can be
                // compared with its padding.
                val box = Rect(0, 0, tv.width, tv.height).also { (widget as ViewGroup).offsetDescendantRectToMyCoords(tv, it) }
                // Each text must be non-empty, sit on one line with no ellipsis, and end inside
                // the widget's right and bottom padding.
                assertTrue("$city ${tv.text}", tv.text.isNotEmpty() && tv.lineCount == 1 && tv.layout.getEllipsisCount(0) == 0 &&
                    box.right <= widget.width - widget.paddingRight && box.bottom <= widget.height - widget.paddingBottom)
            }
        }
        Constans.city = shownCity
    }

    @Test
    fun noStoredLocationTellsTheFailureAndKeepsTheWidgetEmpty() {
        // No location is set in Constans, so the worker's request cannot succeed.
        val one = place(MyAppWidget::class.java)
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "获取天气信息失败" })
        assertEquals("", text(one[0], R.id.tvWenDuOne))
        // The failed refresh stores no temperature in Constans.wendu either.
        assertEquals("", Constans.wendu)
    }
}
