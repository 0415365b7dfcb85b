/*
 * Runs the forgotten-password screen from an empty mobile through failed code requests, the resend
 * countdown, a wrong code and a failed reset, to a reset whose new password then logs in through
 * the API.
 */
package com.nortania.calander

import android.os.Looper
import android.widget.TextView
import backend.Backend
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ForgetPWActivityTest : AppTest() {
    @Test
    fun smsCodeResetsThePassword() {
        val mobile = newMobile()
        register(mobile, "old")
        val activity = Robolectric.buildActivity(ForgetPWActivity::class.java).setup().get()
        val codeButton = activity.findViewById<TextView>(R.id.tvForgetYZM)
        activity.tap(R.id.tvForgetYZM)
        waitForToast("手机号不可为空")

        activity.enter(R.id.etForgetPhone, mobile)
        activity.tapDuring(Backend.Outage.DROP, R.id.tvForgetYZM, "获取邀请码失败，请重试！")
        activity.tapDuring(Backend.Outage.ERROR_PAGE, R.id.tvForgetYZM, "获取邀请码失败，请重试！")
        activity.tap(R.id.tvForgetYZM)
        // A sent code disables the button with a 60-second countdown; idling the main looper 60
        // seconds enables it again with its resend label.
        waitFor { !codeButton.isEnabled }
        assertEquals("已发送(60)", codeButton.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(codeButton.isEnabled)
        assertEquals("重新获取验证码", codeButton.text.toString())

        activity.enter(R.id.etForgetYZM, "wrong")
        activity.enter(R.id.etForgetPW, "new")
        activity.tap(R.id.tvForgetSure)
        waitForToast("验证码错误")
        activity.tapDuring(Backend.Outage.ERROR_PAGE, R.id.tvForgetSure, "重置密码失败，请重试！")
        // Backend.codes holds the code from the last successful send; the two outage taps never
        // stored one.
        activity.enter(R.id.etForgetYZM, Backend.codes[mobile]!!)
        activity.tap(R.id.tvForgetSure)
        waitFor { activity.isFinishing }
        assertEquals(0, loginCode(mobile, "new"))
    }

    @Test
    fun backButtonCloses() {
        val activity = Robolectric.buildActivity(ForgetPWActivity::class.java).setup().get()
        activity.tap(R.id.ivforgetBack)
        // Closing needs no request, so finishing is checked at once.
        assertTrue(activity.isFinishing)
    }
}
