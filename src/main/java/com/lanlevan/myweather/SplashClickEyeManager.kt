package com.lanlevan.myweather

/** Whether the splash ad may shrink into a small floating view when it closes. */
object SplashClickEyeManager {
    private var supportSplashClickEye = false

    fun getInstance() = this

    fun setSupportSplashClickEye(support: Boolean) {
        supportSplashClickEye = support
    }
}
