// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): no ad service here, so init and every load report an error.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

private const val NO_AD = 20001
private const val NO_AD_MSG = "no ad to fill"

/** Callbacks arrive later on the main thread, as from a real network request. */
private fun later(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object TTAdSdk {
    private val manager = TTAdManager()

    fun getAdManager(): TTAdManager = manager

    fun init(context: Context?, config: TTAdConfig, callback: InitCallback?) {
        // Always reports fail and never success, and ignores the context and config, whereas the
        // real SDK starts from the config and reports success when that works.
        later { callback?.fail(4000, "ad service not available") }
    }

    interface InitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }
}

class TTAdManager {
    fun createAdNative(context: Context?): TTAdNative = TTAdNative()
}

class TTAdConfig private constructor() {
    class Builder {
        /**
         * Each setter drops its argument and build() returns an empty config, unlike the real
         * builder, which keeps every value for init.
         */
        fun appId(id: String) = this
        fun useTextureView(use: Boolean) = this
        fun appName(name: String) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun debug(debug: Boolean) = this
        fun directDownloadNetworkType(type: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun build() = TTAdConfig()
    }
}

class AdSlot private constructor() {
    class Builder {
        /**
         * The slot keeps none of these values; in the real SDK they pick the ad unit, count and
         * size that are requested.
         */
        fun setCodeId(id: String) = this
        fun setSupportDeepLink(support: Boolean) = this
        fun setAdCount(count: Int) = this
        fun setExpressViewAcceptedSize(widthDp: Float, heightDp: Float) = this
        fun setImageAcceptedSize(widthPx: Int, heightPx: Int) = this
        fun setAdLoadType(type: TTAdLoadType) = this
        fun build() = AdSlot()
    }
}

enum class TTAdLoadType { PRELOAD }

object TTAdConstant {
    const val INTERACTION_TYPE_DOWNLOAD = 4

    enum class RitScenes { GAME_GIFT_BONUS }
}

class TTAdNative {
    fun loadSplashAd(adSlot: AdSlot, listener: SplashAdListener, timeout: Int) {
        // No request is made and the timeout is ignored. The listener always gets onError and
        // never onSplashAdLoad or onTimeout, while the real call fetches an ad over the network.
        // The other loads below behave the same way.
        later { listener.onError(NO_AD, NO_AD_MSG) }
    }

    fun loadFullScreenVideoAd(adSlot: AdSlot, listener: FullScreenVideoAdListener) {
        later { listener.onError(NO_AD, NO_AD_MSG) }
    }

    fun loadNativeExpressAd(adSlot: AdSlot, listener: NativeExpressAdListener) {
        later { listener.onError(NO_AD, NO_AD_MSG) }
    }

    fun loadBannerExpressAd(adSlot: AdSlot, listener: NativeExpressAdListener) {
        later { listener.onError(NO_AD, NO_AD_MSG) }
    }

    interface SplashAdListener {
        fun onError(code: Int, message: String)
        fun onTimeout()
        fun onSplashAdLoad(ad: TTSplashAd)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?)
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)
        fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?)
    }
}

interface TTAppDownloadListener {
    fun onIdle()
    fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String)
    fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String)
    fun onInstalled(fileName: String, appName: String)
}

interface TTAdDislike {
    interface DislikeInteractionCallback {
        fun onShow()
        fun onSelected(position: Int, value: String, enforce: Boolean)
        fun onCancel()
    }
}

/** Never delivered by this stand-in; the types exist for the callers' listeners. */
interface TTSplashAd {
    val splashView: View?
    val interactionType: Int
    fun setSplashInteractionListener(listener: AdInteractionListener)
    fun setDownloadListener(listener: TTAppDownloadListener)

    interface AdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onAdSkip()
        fun onAdTimeOver()
    }
}

interface TTFullScreenVideoAd {
    fun showFullScreenVideoAd(activity: Activity, scene: TTAdConstant.RitScenes, extra: String?)
    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener)

    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }
}

abstract class TTNativeExpressAd {
    /** Callers read it both as `interactionType` and as `getInteractionType()`. */
    @get:JvmName("interactionTypeValue")
    val interactionType: Int
        get() = getInteractionType()

    abstract fun getInteractionType(): Int
    abstract fun setExpressInteractionListener(listener: ExpressAdInteractionListener)
    abstract fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback)
    abstract fun setDownloadListener(listener: TTAppDownloadListener)
    abstract fun setSlideIntervalTime(intervalMs: Int)
    abstract fun render()
    abstract fun destroy()

    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View, type: Int)
        fun onAdShow(view: View, type: Int)
        fun onRenderFail(view: View, msg: String, code: Int)
        fun onRenderSuccess(view: View, width: Float, height: Float)
    }
}
