package com.lanlevan.myweather.yuyin

interface AudioPlayerCallback {
    /** The first sound of the speech starts playing. */
    fun playStart()

    /** All data sent before isFinishSend(true) has played. */
    fun playOver()
}
