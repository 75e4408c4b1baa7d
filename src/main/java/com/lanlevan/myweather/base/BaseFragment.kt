/*
 * Base for the app's fragments: subclasses give the layout id through initView and load their
 * content in initData. onActivityCreated first registers with EventBus, fetches the Retrofit
 * service and creates a fresh subscription container, and only then calls initData. isFront
 * follows the visibility hint and hidden-state changes, and onPause clears it. onDestroy
 * unregisters from EventBus and cancels outstanding subscriptions.
 */
package com.lanlevan.myweather.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.api.RetrofitService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.subscriptions.CompositeSubscription

/**
 * 说明：fragment基类
 */
abstract class BaseFragment : Fragment() {
    var retrofitService: RetrofitService? = null
    var pageNo = 1 // 分页当前第几页的参数
    var mCompositeSubscription: CompositeSubscription? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isFront mirrors the pager's visibility hint.
        isFront = isVisibleToUser
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden fragment is not in front, and a shown one is.
        isFront = !hidden
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        isFront = false
    }

    protected var isFront = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(initView(), container, false)
    }

    @Subscribe
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Fetched again each time the view is created.
        retrofitService = RetrofitHelper.getInstance(requireContext()).server
        // A recreated view's requests replace the old view's, which are cancelled first.
        mCompositeSubscription?.unsubscribe()
        mCompositeSubscription = CompositeSubscription()
        // Runs last, so subclasses can rely on the service and subscription container being ready.
        initData()
    }

    abstract fun initView(): Int
    abstract fun initData()
    fun goToActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Cancels any requests still pending when the fragment is destroyed.
        if (mCompositeSubscription != null) {
            if (mCompositeSubscription!!.hasSubscriptions()) {
                mCompositeSubscription!!.unsubscribe()
            }
        }
    }
}
