package com.lanlevan.myweather.yuyin

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Plays the 16 kHz mono 16-bit PCM given to setAudioData through an AudioTrack, on its own
 * thread. playStart is called when the first sound is written, playOver once everything sent
 * before isFinishSend(true) has played.
 */
class AudioPlayer(private val callback: AudioPlayerCallback) {
    enum class PlayState { idle, playing, pause, release }

    private val sampleRate = 16000
    private val track = AudioTrack(
        AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
        maxOf(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), sampleRate),
        AudioTrack.MODE_STREAM
    )
    private val queue = LinkedBlockingQueue<ByteArray>()
    @Volatile private var state = PlayState.idle
    @Volatile private var finishSend = false

    private val worker = thread(isDaemon = true, name = "AudioPlayer") {
        var written = 0 // frames written since the last playOver
        try {
            while (state != PlayState.release) {
                if (state != PlayState.playing) {
                    Thread.sleep(20)
                    continue
                }
                val data = queue.poll(20, TimeUnit.MILLISECONDS)
                if (data != null) {
                    if (written == 0) callback.playStart()
                    track.write(ByteBuffer.wrap(data), data.size, AudioTrack.WRITE_BLOCKING)
                    written += data.size / 2
                } else if (finishSend && track.playbackHeadPosition >= written) {
                    finishSend = false
                    written = 0
                    state = PlayState.idle
                    track.pause()
                    track.flush()
                    callback.playOver()
                }
            }
        } catch (e: InterruptedException) {
        }
        synchronized(track) { track.release() }
    }

    fun getPlayState(): PlayState = state

    fun play() {
        if (state == PlayState.release) return
        state = PlayState.playing
        track.play()
    }

    fun pause() {
        if (state == PlayState.release) return
        state = PlayState.pause
        track.pause()
    }

    /** Stops for good and frees the AudioTrack. */
    fun stop() {
        state = PlayState.release
        // stop() also wakes a write that waits on a paused track.
        synchronized(track) { if (track.state == AudioTrack.STATE_INITIALIZED) track.stop() }
        worker.interrupt()
    }

    fun setAudioData(data: ByteArray) {
        queue.offer(data.copyOf())
    }

    /** true: no more data follows, so playOver comes once what was sent has played. */
    fun isFinishSend(finish: Boolean) {
        finishSend = finish
    }
}
