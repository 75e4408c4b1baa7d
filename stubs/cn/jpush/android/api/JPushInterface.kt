// Stand-in for the push SDK (cn.jpush.android.api.JPushInterface): no push service; the alias is kept on the device.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    const val PREFS = "jpush"
    const val KEY_ALIAS = "alias"

    fun setDebugMode(debug: Boolean) {
    }

    fun init(context: Context?) {
    }

    fun setAlias(context: Context, sequence: Int, alias: String?) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_ALIAS, alias).putInt("sequence", sequence).apply()
    }
}
