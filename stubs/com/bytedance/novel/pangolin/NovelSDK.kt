// Stand-in for the novel-page SDK (com.bytedance.novel.pangolin): no novel service here, so no page opens.
package com.bytedance.novel.pangolin

import android.content.Context

class NovelConfig private constructor() {
    class Builder {
        fun appName(name: String) = this
        fun appVersionName(versionName: String) = this
        fun appVersionCode(versionCode: Int) = this
        fun channel(channel: String) = this
        fun initInnerApplog(init: Boolean) = this
        fun initInnerOpenAdSdk(init: Boolean) = this
        fun jsonFileName(fileName: String) = this
        fun normalFontSize(size: String) = this
        fun readerFontSize(size: Int) = this
        fun build() = NovelConfig()
    }
}

class PangolinDocker(val config: NovelConfig)

object NovelSDK {
    fun attach(docker: PangolinDocker, context: Context) {
    }

    /** There is no novel content to show, so this opens nothing. */
    fun openNovelPage(context: Context) {
    }
}
