/*
 * Lets the user turn the morning and afternoon weather reminders on or off and pick their times,
 * then saves every change to the server at once. The activity parses its own copy of the user
 * record from Constans.userInfo when it is constructed. Toggles and pickers only change that copy,
 * and each change calls editUser with all four reminder fields. When CommonTools reports a
 * successful reply, TimeSettingUserInfoListener writes the copy back to Constans.userInfo, so the
 * shared record changes only after the server accepts the edit.
 */
package com.lanlevan.myweather.ui

import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.lanlevan.myweather.Constans
import com.lanlevan.myweather.R
import com.lanlevan.myweather.base.BaseActivity
import com.lanlevan.myweather.bean.LoginResultM
import com.lanlevan.myweather.clickDelay
import com.lanlevan.myweather.tools.CommonTools
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.activity_time_setting.*
import okhttp3.ResponseBody
import org.jaaksi.pickerview.picker.TimePicker
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TimeSettingActivity : BaseActivity() {
    /**
     * Reminder flags are kept as the strings "1" (on) and "0" (off), and times as "HH:mm" text;
     * TimeSettingUserInfoListener reads this field after each successful save.
     */
    val bean: LoginResultM.DataBean =
        Gson().fromJson(Constans.userInfo, LoginResultM.DataBean::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_setting)
        this.iv_back_title.clickDelay {
            finish()
        }
        tv_title_title.text = "天气提醒"
        tvTime.text = "${bean.isAmTime}"
        tvTimeTwo.text = "${bean.isPmTime}"
        // The toggle starts in the stored state, and any flag value other than "1", including
        // null, shows as off.
        if (bean.isAmTixin == "1") tbTime.setToggleOn()
        else tbTime.setToggleOff()
        if (bean.isPmTixin == "1") tbTimeTwo.setToggleOn()
        else tbTimeTwo.setToggleOff()

        // Every flip sends a request right away, so two quick flips produce two separate saves,
        // and each reply may rewrite Constans.userInfo.
        tbTime.setOnToggleChanged { if (it) bean.isAmTixin = "1" else bean.isAmTixin = "0";editUser() }
        tvTime.clickDelay {
            val listener =
                TimePicker.OnTimeSelectListener { picker, date ->
                    tvTime.text = TimeUtils.date2String(date, SimpleDateFormat("HH:mm", Locale.getDefault()))
                    picker.pickerDialog.dismiss()
                    // The stored time is read back from the label, so it keeps the formatted
                    // two-digit form; for example, picking 7:05 saves "07:05".
                    bean.isAmTime = tvTime.text.toString()
                    editUser()
                }
            // The picker always opens at the current clock time, not at the saved reminder time.
            val pickerBuilder = TimePicker.Builder(this, 24, listener)
                .setSelectedDate(TimeUtils.getNowMills())
            val timePicker = pickerBuilder.create()

            // 可以自定义颜色
            timePicker.pickerViews.forEach { pickerView ->
                pickerView.setColor(
                    resources.getColor(R.color.color_333),
                    resources.getColor(R.color.color_777)
                )
            }

            // 可以自定义顶部按钮颜色, 或者其他, 这里只提供颜色设置
            timePicker.topBar.topBarView.setBackgroundColor(resources.getColor(R.color.color_white))
            (timePicker.topBar.btnCancel as TextView).setTextColor(resources.getColor(R.color.color_777))
            (timePicker.topBar.btnConfirm as TextView).setTextColor(resources.getColor(R.color.color_333))
            timePicker.pickerDialog.show()
        }

        tbTimeTwo.setOnToggleChanged { if (it) bean.isPmTixin = "1" else bean.isPmTixin = "0";editUser() }
        tvTimeTwo.clickDelay {
            val listener =
                TimePicker.OnTimeSelectListener { picker, date ->
                    tvTimeTwo.text = TimeUtils.date2String(date, SimpleDateFormat("HH:mm", Locale.getDefault()))
                    picker.pickerDialog.dismiss()
                    bean.isPmTime = tvTimeTwo.text.toString()
                    editUser()
                }
            val pickerBuilder = TimePicker.Builder(this, 24, listener)
                .setSelectedDate(TimeUtils.getNowMills())
            val timePicker = pickerBuilder.create()

            // 可以自定义颜色
            timePicker.pickerViews.forEach { pickerView ->
                pickerView.setColor(
                    resources.getColor(R.color.color_333),
                    resources.getColor(R.color.color_777)
                )
            }

            // 可以自定义顶部按钮颜色, 或者其他, 这里只提供颜色设置
            timePicker.topBar.topBarView.setBackgroundColor(resources.getColor(R.color.color_white))
            (timePicker.topBar.btnCancel as TextView).setTextColor(resources.getColor(R.color.color_777))
            (timePicker.topBar.btnConfirm as TextView).setTextColor(resources.getColor(R.color.color_333))
            timePicker.pickerDialog.show()
        }
    }

    /**
     * Sends the whole reminder state, not just the changed field, so every call gives the server
     * both reminders together.
     */
    private fun editUser() {
        val map: MutableMap<String, Any> = HashMap()
        // The user id must be present and numeric, or this line throws before any request is made.
        map["id"] = bean.id!!.toInt()
        map["isAmTixin"] = "${bean.isAmTixin}"
        map["isAmTime"] = "${bean.isAmTime}"
        map["isPmTixin"] = "${bean.isPmTixin}"
        map["isPmTime"] = "${bean.isPmTime}"
        // The request runs on the IO scheduler and delivers its result on the main thread, and the
        // subscription is added to mCompositeSubscription.
        mCompositeSubscription!!.add(retrofitService!!.editUser(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onCompleted() {

                }

                // A failed request is only logged, so the local bean keeps the edit but
                // Constans.userInfo is not updated.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onNext(data: ResponseBody) {
                    CommonTools.parsingReturnData(data.string(), TimeSettingUserInfoListener(this@TimeSettingActivity))
                }
            }))
    }
}
