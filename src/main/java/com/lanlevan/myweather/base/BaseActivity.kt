/*
 * Base for the app's activities, which sets up shared state in onCreate and undoes it in
 * onDestroy. On creation it loads a base layout, records the activity in ActivityContainer, makes
 * the status bar transparent with dark icons, fetches the Retrofit service, creates a subscription
 * container and registers with EventBus. isFront is true only between onResume and onPause.
 * fastClick gives subclasses a 500 ms click debounce. getResources resets the configuration and
 * rescales metrics to a 360-wide design on every call.
 */
package com.lanlevan.myweather.base

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.lanlevan.myweather.R
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.api.RetrofitService
import com.lanlevan.myweather.tools.ActivityContainer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.subscriptions.CompositeSubscription

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Time of the last click that fastClick accepted. Rejected clicks leave it unchanged.
     */
    private var lastClickTime: Long = 0
    var retrofitService: RetrofitService? = null// retrofit的service接口
    private var isFront = false
    protected fun isFront(): Boolean {
        return isFront
    }

    protected fun setFront(front: Boolean) {
        isFront = front
    }

    /**
     * Subclasses add their Rx subscriptions here, and onDestroy cancels them together.
     */
    var mCompositeSubscription: CompositeSubscription? = null
    var pageNo = 1 // 分页当前第几页的参数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // Checked first so the same activity is never listed twice.
        if (!ActivityContainer.getInstance().haveThisActivity(this)) { //把当前Activity放入管理类中
            ActivityContainer.getInstance().addActivity(this)
        }
        //设置状态栏背景为透明
        setStatusBar(resources.getColor(R.color.color_touming), true, true)
        retrofitService = RetrofitHelper.getInstance(this).server
        mCompositeSubscription = CompositeSubscription()
        // EventBus throws if a subscriber registers twice or has no @Subscribe method. The check
        // avoids the first case, and onUnLoginMessage below avoids the second for every subclass.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 解决状态栏隐藏，实现全屏问题
     *
     * @param isXuanFu        布局是否会覆盖于状态栏
     * @param isBlackColor    系统状态栏的字体颜色是否为黑色(默认系统状态栏为白色，false代表白色，true代表黑色)
     */
    protected fun setStatusBar(color: Int, isXuanFu: Boolean, isBlackColor: Boolean) {
        // API 21+ sets the colour and layout flags. API 19–20 can only make the bar translucent
        // and ignores color. Older versions change nothing.
        if (Build.VERSION.SDK_INT >= 21) {//21是Android 5.0的API版本
            val decorView = window.decorView //代表整个 Window 界面
            window.statusBarColor = color
            var flag = 0
            // With isXuanFu the layout extends under the status bar; otherwise only stable insets
            // are requested.
            flag = if (isXuanFu) {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            if (isBlackColor && Build.VERSION.SDK_INT >= 23) {
                // The light-status-bar flag, which gives dark icons, exists only from API 23, so
                // older versions keep light icons.
                flag = flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            // Replaces every previously set system UI flag rather than adding to them.
            decorView.systemUiVisibility = flag
        } else if (Build.VERSION.SDK_INT >= 19) {
            val localLayoutParams = window.attributes
            localLayoutParams.flags = localLayoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
    }

    protected fun fastClick(): Boolean {
        // If a click is accepted at t=1000, a call at 1400 returns true and keeps 1000. A call at
        // 1600 returns false and stores 1600.
        return if (System.currentTimeMillis() - lastClickTime <= 500) {
            true
        } else {
            lastClickTime = System.currentTimeMillis()
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (ActivityContainer.getInstance().haveThisActivity(this)) { //从管理类中，移除当前Activity
            ActivityContainer.getInstance().removeActivity(this)
        }
        if (EventBus.getDefault().isRegistered(this)) { //解除注册
            EventBus.getDefault().unregister(this)
        }
        if (mCompositeSubscription != null) {
            if (mCompositeSubscription!!.hasSubscriptions()) {
                mCompositeSubscription!!.unsubscribe()
            }
        }
        if (KeyboardUtils.isSoftInputVisible(this)) { //防止窗体丢失
            KeyboardUtils.hideSoftInput(this)
        }
    }

    /**
     * 界面跳转
     *
     * @param intent  Intent对象
     * @param isFinsh true:跳转后销毁当前Activity false:跳转后不销毁当前Activity
     */
    protected fun goToActivity(intent: Intent, isFinsh: Boolean) {
        startActivity(intent)
        if (isFinsh) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        isFront = true
    }

    override fun onPause() {
        super.onPause()
        isFront = false
    }

    /**
     * Every resource lookup resets the configuration to defaults, which sets fontScale to 1.
     * adaptWidth then scales the display metrics so that 360 units span the screen width.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)

        return AdaptScreenUtils.adaptWidth(resources, 360)
    }

    /**
     * Empty handler whose annotation gives each subclass a subscriber method, so the register call
     * in onCreate does not fail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnLoginMessage(message: String) {
    }
}
