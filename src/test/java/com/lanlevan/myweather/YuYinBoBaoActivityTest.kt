/*
 * Tests the voice broadcast screen, where background music plays on a MediaPlayer and speech plays
 * on an AudioTrack. The @Before hook registers media info for R.raw.ai so the shadow player has
 * data for that source. It also registers a listener that counts the speech bytes and blocks the
 * first write on a latch, which keeps the speech playing while pause and resume are checked. The
 * @After hook releases the latch before removing the listener, so a writer that is still blocked
 * is freed. Each test launches with fixed weather extras plus an air-quality grade.
 */
package com.lanlevan.myweather

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lanlevan.myweather.yuyin.AudioPlayer
import com.lanlevan.myweather.yuyin.YuYinBoBaoActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

/** The voice broadcast speaks the passed weather over the background music. */
class YuYinBoBaoActivityTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the total PCM bytes written to the AudioTrack. The listener runs on the thread that
     * writes, so the counter is atomic.
     */
    private val pcmBytes = AtomicInteger()
    private val playing = CountDownLatch(1) // holds the speech in its first sound until released

    // Robolectric's AudioTrack plays at once; a blocked write keeps the speech going.
    private val speaker = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ ->
        pcmBytes.addAndGet(data.size)
        // The 5-second timeout ends the wait if a test never releases the latch. After countDown,
        // every later write returns at once.
        playing.await(5, TimeUnit.SECONDS)
    }

    @Before
    fun music() {
        val ai = DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/${R.raw.ai}"))
        // MediaInfo(60000, 0) gives a 60 s track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(ai, ShadowMediaPlayer.MediaInfo(60000, 0))
        ShadowAudioTrack.addAudioDataListener(speaker)
    }

    @After
    fun quiet() {
        // The latch is released first, so a write still blocked in the listener can finish before
        // the listener is removed.
        playing.countDown()
        ShadowAudioTrack.removeAudioDataListener(speaker)
    }

    /**
     * Every launch carries the same city and weather extras. Only the air-quality grade changes.
     */
    private fun open(air: String) = launch(YuYinBoBaoActivity::class.java, Intent(app, YuYinBoBaoActivity::class.java)
        .putExtra("skycon", "CLEAR_DAY").putExtra("city", "北京").putExtra("tvWenDu", "-5°")
        .putExtra("tvTianQi", "晴转多云").putExtra("tvWenDuQuJian", "-8~3°C").putExtra("tvKongQiZhiLiang", air)).get()

    @Test
    fun speaksTheWeatherOverMusicAndOneButtonPausesAndResumesBoth() {
        val a = open("优")
        assertEquals(listOf("-5°", "晴转多云", "-8~3°C", "优"),
            listOf(R.id.tvWenDu, R.id.tvTianQi, R.id.tvWenDuQuJian, R.id.tvKongQiZhiLiang).map { a.findViewById<TextView>(it).text.toString() })
        val music = shadowOf(a.mediaPlayer)
        // The music starts asynchronously after launch.
        assertTrue(waitUntil { music.state == State.STARTED })
        ShadowLooper.idleMainLooper() // the play button is armed on the main thread
        // While the speech plays, the music is lowered to a volume of 0.2. The zero delta asks for
        // an exact match.
        assertEquals(0.2f, music.leftVolume, 0f)
        assertEquals(AudioPlayer.PlayState.playing, a.mAudioTrack.getPlayState())

        // One tap pauses both the music and the speech.
        a.findViewById<View>(R.id.ivBoBao).performClick()
        assertEquals(State.PAUSED, music.state)
        assertEquals(AudioPlayer.PlayState.pause, a.mAudioTrack.getPlayState())
        // 600 ms of looper time pass between the two taps on the same button.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // The second tap resumes both the music and the speech.
        a.findViewById<View>(R.id.ivBoBao).performClick()
        assertEquals(State.STARTED, music.state)
        assertEquals(AudioPlayer.PlayState.playing, a.mAudioTrack.getPlayState())

        // Frees the blocked first write, so the remaining speech data and the end event can
        // follow.
        playing.countDown()
        // The end event lets the player finish, and the music stops with the speech.
        assertTrue(waitUntil { music.state == State.STOPPED })
        assertTrue(pcmBytes.get() > 0) // speech data reached the player
    }

    @Test
    fun airQualityColourFollowsItsGrade() {
        // Each grade is paired with the colour resource its label is expected to take. A new
        // activity is launched for each grade.
        val colours = listOf("优" to R.color.color_1BBC5F, "良" to R.color.color_F49749, "中度污染" to R.color.color_EA4F4F)
        for ((grade, colour) in colours) {
            val a = open(grade)
            assertEquals(a.resources.getColor(colour), a.findViewById<TextView>(R.id.tvKongQiZhiLiang).currentTextColor)
        }
    }
}
