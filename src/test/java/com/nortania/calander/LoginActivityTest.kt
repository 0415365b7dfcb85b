/*
 * Drives the login screen through each rejection in turn (empty mobile, empty password, wrong
 * password, dropped connection, error page) before a good login, which must open MainActivity and
 * save the answer with a token under loginInfo. The second test taps each link and checks the
 * screen it opens.
 */
package com.nortania.calander

import backend.Backend
import com.google.gson.Gson
import com.nortania.calander.bean.LoginResultBean
import com.nortania.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LoginActivityTest : AppTest() {
    @Test
    fun loginChecksTheFieldsThenSavesTheLoginAndOpensMain() {
        val mobile = newMobile()
        register(mobile, "secret")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.tap(R.id.tvToLogin)
        waitForToast("手机号不可为空")
        activity.enter(R.id.etLoginPhonne, mobile)
        activity.tap(R.id.tvToLogin)
        waitForToast("密码不可为空")
        activity.enter(R.id.etLoginPw, "wrong")
        activity.tap(R.id.tvToLogin)
        waitForToast("手机号或密码错误")
        // The two outages give differently worded toasts, and each is matched in full.
        activity.tapDuring(Backend.Outage.DROP, R.id.tvToLogin, "登陆失败，请重试！")
        activity.tapDuring(Backend.Outage.ERROR_PAGE, R.id.tvToLogin, "登录失败，请重试")
        activity.enter(R.id.etLoginPw, "secret")
        activity.tap(R.id.tvToLogin)
        assertEquals(MainActivity::class.java.name, activity.opened())
        // loginInfo holds the login answer's JSON, the form HttpUtils parses for the token header.
        val saved = Gson().fromJson(SPUtils.get(activity, "loginInfo", ""), LoginResultBean::class.java)
        assertTrue(saved.data.token.isNotEmpty())
    }

    @Test
    fun linksOpenTheirScreens() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val links = mapOf(
            R.id.tvLoginForgetPw to ForgetPWActivity::class.java,
            R.id.tvLoginRegister to RegisteredActivity::class.java,
            R.id.tvServiceAgreement to AgreementActivity::class.java,
            R.id.tvPAgreement to AgreementActivity::class.java
        )
        // opened() takes each started intent off the queue, so every tap is checked against its
        // own screen only.
        for ((id, screen) in links) {
            activity.tap(id)
            assertEquals(screen.name, activity.opened())
        }
    }
}
