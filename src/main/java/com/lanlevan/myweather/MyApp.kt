/*
 * Installs MultiDex before anything else, then registers default SmartRefreshLayout header and
 * footer factories once when the companion is initialized. On creation it stores the application
 * context and configures Umeng analytics and the WeChat and QQ share platforms. The static context
 * stays null until onCreate runs.
 */
package com.lanlevan.myweather

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

/**
 * App
 */
class MyApp : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)//避免64k问题
    }

    companion object {
        var context: Context? = null
            private set

        //设置全局的Header构建器
        init {
            // Runs in the companion's static initializer, so the factories are in place before any
            // SmartRefreshLayout is built. Each new layout then gets a MaterialHeader with these
            // primary colors.
            SmartRefreshLayout.setDefaultRefreshHeaderCreater { context, layout ->
                    layout.setPrimaryColorsId(
                    R.color.windowBackground,
                    android.R.color.white
                )
                MaterialHeader(context)
            }
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreater { context, layout ->
                ClassicsFooter(context).setDrawableSize(20F)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","umeng",UMConfigure.DEVICE_TYPE_PHONE,"");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.lanlevan.myweather.fileprovider")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.lanlevan.myweather.fileprovider")
    }
}
