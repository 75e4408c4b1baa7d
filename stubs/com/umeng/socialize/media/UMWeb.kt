// Stand-in for the share SDK's web-link media (com.umeng.socialize.media.UMWeb).
package com.umeng.socialize.media

class UMWeb(val url: String) {
    var title: String? = null
    var description: String? = null
}
