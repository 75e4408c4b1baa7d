package com.lanlevan.myweather

import android.content.Context

object ReadAssetUtil {
    /** The asset file [fileName] as UTF-8 text. */
    fun getJson(context: Context?, fileName: String): String =
        context!!.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
