package com.lanlevan.myweather

import com.google.gson.Gson
import com.lanlevan.myweather.api.RetrofitHelper
import com.lanlevan.myweather.bean.HiddenResultM
import com.lanlevan.myweather.bean.LoginResultM
import com.lanlevan.myweather.bean.XieYiM
import com.lanlevan.myweather.tools.CommonTools
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import rx.Observable

/** Issue 8, the backend family: each request through the app's Retrofit service and CommonTools' parser. */
class BackendServiceTest : AppTest() {
    private val api get() = RetrofitHelper.getInstance(RuntimeEnvironment.getApplication()).server

    /** The answer's text when the parser accepts it, else null (the parser then toasts the server's msg). */
    private fun call(request: Observable<ResponseBody>): String? {
        val s = request.toBlocking().single().string()
        var ok = false
        CommonTools.parsingReturnData(s, object : CommonTools.OnParsingReturnListener {
            override fun onParsingSuccess() { ok = true }
        })
        return s.takeIf { ok }
    }

    /** A phone number no other test has used on the shared server. */
    private fun newPhone() = "139" + System.nanoTime().toString().takeLast(8)

    private fun user(s: String?) = Gson().fromJson(s, LoginResultM::class.java).data!!

    private fun assertRejected(request: Observable<ResponseBody>, msg: String) {
        ShadowToast.reset()
        assertNull(call(request))
        assertEquals(msg, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hiddenFollowsTheServersSettingFenxiangGivesALinkAndAnUnknownPathIsRejected() {
        server.hiddenStatus = "0"
        val entry = Gson().fromJson(call(api.hiddenTuBiao()), HiddenResultM::class.java).data.single()
        assertEquals("天气快报" to "0", entry.title to entry.status)
        val url = user(call(api.fenxiang())).url!!
        assertTrue(api.getDataByUrl(url).toBlocking().single().string().contains("天气预报"))
        assertRejected(api.getDataByUrl(server.backendUrl + "api/tianqi/hide"), "没有这个接口")
    }

    @Test
    fun loginCreatesOrFindsTheUserAndNeedsAPhoneNo() {
        val phone = newPhone()
        val first = user(call(api.login(mapOf("phoneNo" to phone, "type" to "1"))))
        assertEquals("07:30" to "19:30", first.isAmTime to first.isPmTime)
        assertEquals(first.id, user(call(api.login(mapOf("phoneNo" to phone, "type" to "1")))).id)
        assertNotEquals(first.id, user(call(api.login(mapOf("phoneNo" to newPhone(), "type" to "1")))).id)
        assertRejected(api.login(mapOf("type" to "1")), "缺少phoneNo")
    }

    @Test
    fun editUserChangesTheRemindersOfAKnownUserOnly() {
        val phone = newPhone()
        val id = user(call(api.login(mapOf("phoneNo" to phone)))).id!!
        val edit = mapOf("id" to id, "isAmTixin" to "0", "isAmTime" to "06:15", "isPmTixin" to "1", "isPmTime" to "21:05")
        val edited = user(call(api.editUser(edit)))
        assertEquals(listOf("0", "06:15", "1", "21:05"), listOf(edited.isAmTixin, edited.isAmTime, edited.isPmTixin, edited.isPmTime))
        assertEquals("06:15", user(call(api.login(mapOf("phoneNo" to phone)))).isAmTime)
        assertRejected(api.editUser(edit + ("id" to "9999")), "用户不存在")
    }

    @Test
    fun xieyiAnswersBothAgreementsAndRejectsAnUnknownTitle() {
        val privacy = Gson().fromJson(call(api.xieyi(mapOf("title" to "隐私协议"))), XieYiM::class.java).data!!.content!!
        val policy = Gson().fromJson(call(api.xieyi(mapOf("title" to "服务政策"))), XieYiM::class.java).data!!.content!!
        assertTrue(privacy.contains("<h3>隐私协议</h3>") && policy.contains("<h3>服务政策</h3>"))
        assertRejected(api.xieyi(mapOf("title" to "")), "没有这个协议: ")
    }
}
