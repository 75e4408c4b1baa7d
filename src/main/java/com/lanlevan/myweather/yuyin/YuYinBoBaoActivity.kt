/*
 * Shows a weather summary passed in through the launching Intent and reads it aloud with an
 * on-device NUI text-to-speech engine, with looping-free background music underneath. onCreate
 * fills the views, initializes the engine through Initialize and genTicket, builds one spoken
 * sentence from the view texts and starts synthesis. Engine callbacks stream PCM chunks into
 * mAudioTrack, whose start and finish callbacks drive the MediaPlayer music. onDestroy stops the
 * player, releases the engine and frees the MediaPlayer.
 */
package com.lanlevan.myweather.yuyin

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONException
import com.alibaba.idst.nui.CommonUtils
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeTtsCallback
import com.alibaba.idst.nui.INativeTtsCallback.TtsEvent
import com.alibaba.idst.nui.NativeNui
import com.blankj.utilcode.util.TimeUtils
import com.bytedance.novel.pangolin.NovelSDK
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.R
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class YuYinBoBaoActivity : BaseActivity() {
    /**
     * Engine created with the activity in TTS mode; it is unusable until Initialize returns, and
     * it is released in onDestroy.
     */
    var nui_tts_instance = NativeNui(Constants.ModeType.MODE_TTS)

    /**
     * Weather code from the Intent; it only selects the background image through
     * CommonTools.getBgImage.
     */
    var skycon = ""
    var city = ""
    private var b_savewav = false
    private var output_file: OutputStream? = null

    /**
     * True only when the first tts_initialize call returned 0.
     */
    var initialized = false
    var asset_path: String = ""


    //音频播放
    var mediaPlayer = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yu_yin_bo_bao)
        setStatusBar(resources.getColor(R.color.color_touming),true,false)

        // Music is loaded from the raw resource and prepared synchronously here, so playStart can
        // call start directly when speech begins.
        mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + packageName + "/" + R.raw.ai))
        mediaPlayer.prepare()

        findViewById<ImageView>(R.id.ivBack).clickDelay {
            finish()
        }

        // Model path handed to genTicket as the ticket workspace.
        asset_path = CommonUtils.getModelPath(this)
        skycon = intent.getStringExtra("skycon") ?: ""
        city = intent.getStringExtra("city") ?: ""


        findViewById<ImageView>(R.id.ivPic).setImageResource(CommonTools.getBgImage(skycon))

        // Asset data is copied before the engine is initialized with the model path.
        CommonUtils.copyAssetsData(this)
        initialized = Initialize(asset_path) == 0
        findViewById<TextView>(R.id.tvWenDu).text = intent.getStringExtra("tvWenDu")
        findViewById<TextView>(R.id.tvTianQi).text = intent.getStringExtra("tvTianQi")
        findViewById<TextView>(R.id.tvWenDuQuJian).text = intent.getStringExtra("tvWenDuQuJian")
        // When the extra is absent, the label keeps its layout text and colour. Only an exact "优"
        // or "良" gets its own colour; any other label, including an empty one, gets color_EA4F4F.
        intent.getStringExtra("tvKongQiZhiLiang")?.let {
            findViewById<TextView>(R.id.tvKongQiZhiLiang).text = it
            if (it == "优"){
                findViewById<TextView>(R.id.tvKongQiZhiLiang).setTextColor(resources.getColor(R.color.color_1BBC5F))
            } else if (it == "良"){
                findViewById<TextView>(R.id.tvKongQiZhiLiang).setTextColor(resources.getColor(R.color.color_F49749))
            } else {
                findViewById<TextView>(R.id.tvKongQiZhiLiang).setTextColor(resources.getColor(R.color.color_EA4F4F))
            }
        }

        // A second attempt is made when the first returned nonzero, and its return value is not
        // checked.
        if (!initialized) {
            Initialize(asset_path)
        }
        // Symbols are rewritten for speech. Current "-3°" becomes "零下3摄氏度" because "°" is replaced
        // before "-". Range "-5~3°C" becomes "零下5至3", and 摄氏度 is then appended. The greeting
        // depends on isAm and isPm, with the third greeting for neither. Runs of spaces separate
        // the segments.
        val text = "${if (TimeUtils.isAm()) {
            "上午好"
        }else if (TimeUtils.isPm()){
            "下午好"
        }else {
            "晚上好"
        } }          ${city}当前温度${findViewById<TextView>(R.id.tvWenDu).text.toString().replace("°", "摄氏度").replace("-", "零下")}          当前天气情况${findViewById<TextView>(R.id.tvTianQi).text}          今日温度${findViewById<TextView>(R.id.tvWenDuQuJian).text.toString().replace("-", "零下").replace("~", "至").replace("°C", "")}摄氏度          当前空气质量：${findViewById<TextView>(R.id.tvKongQiZhiLiang).text}"
        // Audio does not come back from this call; it arrives through onTtsDataCallback and plays
        // through mAudioTrack.
        nui_tts_instance.startTts("1", "", text)
    }

    /**
     * Returns the tts_initialize code, which onCreate treats as success only when it is 0. The
     * sample rate, voice and subtitle parameters are set only after initialization.
     */
    private fun Initialize(path: String): Int {
        val ret = nui_tts_instance.tts_initialize(object : INativeTtsCallback {
            override fun onTtsEventCallback(event: TtsEvent, task_id: String, ret_code: Int) {

                // The play/pause button is bound only once synthesis starts, so it does nothing
                // before then. Each press pauses or resumes speech and music together, based on
                // the player state.
                if (event == TtsEvent.TTS_EVENT_START) {
                    //开始合成第一包数据
                    mAudioTrack.play()
                    runOnUiThread {
                        findViewById<ImageView>(R.id.ivBoBao).clickDelay {
                            if (mAudioTrack.getPlayState() === AudioPlayer.PlayState.playing) {
                                mAudioTrack.pause()
                                mediaPlayer.pause()
                            } else {
                                mAudioTrack.play()
                                mediaPlayer.start()
                            }
                        }
                    }
                } else if (event == TtsEvent.TTS_EVENT_END) {
                    //所有数据合成完成
                    mAudioTrack.isFinishSend(true)
                    if (b_savewav) {
                        try {
                            output_file!!.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else if (event == TtsEvent.TTS_EVENT_PAUSE) {
                    //合成暂停
                    mAudioTrack.pause()
                } else if (event == TtsEvent.TTS_EVENT_RESUME) {
                    //合成恢复
                    mAudioTrack.play()
                } else if (event == TtsEvent.TTS_EVENT_ERROR) {
                    //合成出错
                }
            }

            override fun onTtsDataCallback(info: String, info_len: Int, data: ByteArray) {
                // Empty packets are skipped, and each non-empty chunk is queued to mAudioTrack in
                // arrival order.
                if (data.size > 0) {
                    mAudioTrack.setAudioData(data)
                    if (b_savewav) {
                        try {
                            output_file!!.write(data)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onTtsVolCallback(vol: Int) {}
        }, genTicket(path), Constants.LogLevel.LOG_LEVEL_VERBOSE, true)
        nui_tts_instance.setparamTts("sample_rate", "16000")
        nui_tts_instance.setparamTts("font_name", "siqi")
        nui_tts_instance.setparamTts("enable_subtitle", "1")
        if (b_savewav) {
            try {
                output_file = FileOutputStream("/sdcard/mit/tmp/test.pcm")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return ret
    }

    /**
     * Takes the map from Auth.getAliYunTicket and adds the endpoint, the workspace path, mode_type
     * "2" and volume "100". It then serializes the map for tts_initialize. A JSONException returns
     * an empty string instead.
     */
    private fun genTicket(workpath: String): String{
        val tts_ticket: String
        try {
            val ticket = Auth.getAliYunTicket()
            ticket["url"] = "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1"
            ticket["workspace"] = workpath
            ticket["mode_type"] = "2"
            ticket["volume"] = "100"
            tts_ticket = ticket.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            return ""
        }
        return tts_ticket
    }

    /**
     * Built at construction, so the TTS callbacks can use it; it drives the background music:
     * playStart starts it at 20% volume, playOver stops it and, when Constans.hindGuangGao is "0",
     * waits 3 seconds on a background thread before opening the novel page and finishing, unless
     * the screen was left meanwhile.
     */
    val mAudioTrack =
        AudioPlayer(object : AudioPlayerCallback {
            override fun playStart() {
                // Music plays at 20% of full volume on both channels so the speech stays audible
                // over it.
                mediaPlayer.setVolume(0.2f,0.2f)
                mediaPlayer.start()
            }

            override fun playOver() {
                // Stops the music once all queued speech has played.
                mediaPlayer.stop()
                if (Constans.hindGuangGao == "0") {
                    Thread {
                        Thread.sleep(3000)
                        if (isFinishing || isDestroyed) return@Thread
                        NovelSDK.openNovelPage(this@YuYinBoBaoActivity)
                        finish()
                    }.start()
                }
            }
        })

    /**
     * mAudioTrack is stopped before the engine is released. After release the MediaPlayer cannot
     * be started again, so the activity must not be reused.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAudioTrack.stop()
        nui_tts_instance.tts_release()
        initialized = false
        mediaPlayer.stop()
        mediaPlayer.release()
    }

}
