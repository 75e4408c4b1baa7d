// Stand-in for the share SDK (com.umeng.socialize): a share goes to the platform's ACTION_SEND chooser.
package com.umeng.socialize

import android.app.Activity
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/**
 * Every method here ignores its arguments, whereas the Umeng SDK stores these app IDs and keys for
 * later shares to those platforms.
 */
object PlatformConfig {
    fun setWeixin(appId: String, appSecret: String) {
    }

    fun setWXFileProvider(authority: String) {
    }

    fun setQQZone(appId: String, appKey: String) {
    }

    fun setQQFileProvider(authority: String) {
    }
}

class UMShareAPI private constructor() {
    /** The chooser returns no result to handle. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    companion object {
        private val instance = UMShareAPI()

        fun get(activity: Activity): UMShareAPI = instance
    }
}

class ShareAction(private val activity: Activity) {
    private var media: UMWeb? = null
    private var platform: SHARE_MEDIA? = null

    fun withMedia(web: UMWeb) = apply { media = web }

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }

    fun share() {
        val web = media ?: return
        val text = listOfNotNull(web.title, web.description, web.url).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, web.title)
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, platform?.label))
    }
}
