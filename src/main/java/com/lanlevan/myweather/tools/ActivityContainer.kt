/*
 * Keeps one process-wide list of open activities, so callers can finish all of them, finish all
 * but one, or check whether one is still tracked. The private constructor and the companion
 * getInstance give one shared container, and the list itself lives in the companion.
 */
package com.lanlevan.myweather.tools

import androidx.appcompat.app.AppCompatActivity

import java.util.LinkedList

class ActivityContainer private constructor() {
    fun addActivity(aty: AppCompatActivity) {
        activityStack.add(aty)
    }

    fun removeActivity(aty: AppCompatActivity) {
        activityStack.remove(aty)
    }

    fun finishAllActivity() {
        for (i in activityStack.indices) {
            activityStack[i].finish()
        }
        // The list is cleared here because finishing an activity does not call removeActivity in
        // this class.
        activityStack.clear()
    }

    /**
     * Unlike finishAllActivity, this leaves every entry in the list, including the finished ones.
     */
    fun finishAllButNoMeActivity(aty: AppCompatActivity) {
        for (i in activityStack.indices) {
            if (aty !== activityStack[i]) {
                activityStack[i].finish()
            }
        }
    }
    /**
     * 判断是否有该页面
     * @param aty
     * @return true 有 false 没有
     */
    fun haveThisActivity(aty: AppCompatActivity): Boolean {
        var have = false
        for (i in activityStack.indices) {
            // Matches by identity (===), not equals, and keeps scanning after a hit.
            if (aty === activityStack[i]) {
                have = true
            }
        }
        return have
    }

    companion object {
        /* 单例模式 只有一个容器 */
        private val activityStack = LinkedList<AppCompatActivity>()
        private val instance = ActivityContainer()
        fun getInstance() = instance
    }
}
