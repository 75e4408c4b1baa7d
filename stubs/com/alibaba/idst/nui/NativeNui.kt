// Stand-in for the speech SDK (com.alibaba.idst.nui): "speech" is a 16-bit mono PCM tone per character of the text.
package com.alibaba.idst.nui

import android.content.Context
import java.io.File
import kotlin.math.PI
import kotlin.math.sin

object Constants {
    enum class ModeType { MODE_TTS }
    enum class LogLevel { LOG_LEVEL_VERBOSE }
}

interface INativeTtsCallback {
    enum class TtsEvent { TTS_EVENT_START, TTS_EVENT_END, TTS_EVENT_PAUSE, TTS_EVENT_RESUME, TTS_EVENT_ERROR }

    fun onTtsEventCallback(event: TtsEvent, task_id: String, ret_code: Int)
    fun onTtsDataCallback(info: String, info_len: Int, data: ByteArray)
    fun onTtsVolCallback(vol: Int)
}

object CommonUtils {
    /** The engine's workspace: a folder in the app's files. */
    fun getModelPath(context: Context): String = File(context.filesDir, "nui").absolutePath

    /** There are no model files to copy; only the workspace is made. */
    fun copyAssetsData(context: Context): Boolean = File(getModelPath(context)).let { it.isDirectory || it.mkdirs() }
}

class NativeNui(private val mode: Constants.ModeType) {
    private val params = HashMap<String, String>()
    @Volatile
    private var callback: INativeTtsCallback? = null

    fun tts_initialize(callback: INativeTtsCallback, ticket: String, level: Constants.LogLevel, saveLog: Boolean): Int {
        this.callback = callback
        return 0
    }

    fun setparamTts(key: String, value: String): Int {
        params[key] = value
        return 0
    }

    /** Returns at once; START, one PCM packet per character, then END follow on a worker thread. */
    fun startTts(priority: String, taskId: String, text: String): Int {
        val cb = callback ?: return -1
        val rate = params["sample_rate"]?.toIntOrNull()?.takeIf { it > 0 } ?: 16000
        Thread {
            cb.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_START, taskId, 0)
            for (ch in text) {
                if (callback !== cb) return@Thread // released meanwhile
                val info = ch.toString()
                cb.onTtsDataCallback(info, info.length, tone(ch, rate))
            }
            cb.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_END, taskId, 0)
        }.start()
        return 0
    }

    fun tts_release(): Int {
        callback = null
        return 0
    }

    /** 150 ms per character: a faded tone whose pitch follows the character, silence for blanks. */
    private fun tone(ch: Char, rate: Int): ByteArray {
        val samples = rate * 150 / 1000
        val pcm = ByteArray(samples * 2)
        if (ch.isWhitespace()) return pcm
        val freq = 220.0 + ch.code % 440
        val fade = samples / 10
        for (i in 0 until samples) {
            val envelope = minOf(1.0, i.toDouble() / fade, (samples - i).toDouble() / fade)
            val v = (sin(2 * PI * freq * i / rate) * envelope * 8000).toInt()
            pcm[2 * i] = v.toByte()
            pcm[2 * i + 1] = (v shr 8).toByte()
        }
        return pcm
    }
}
