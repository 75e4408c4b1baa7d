// Stand-in for the analytics/share setup (com.umeng.commonsdk.UMConfigure): nothing to register here.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
    }
}
