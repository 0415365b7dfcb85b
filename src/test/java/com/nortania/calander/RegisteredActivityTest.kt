/*
 * Taps register with one more form field filled each time, expecting each missing field's toast,
 * then checks a wrong code and outages on register and on the code button before registering with
 * the sent code; the new account must then log in through the API. The second test checks both
 * agreement links.
 */
package com.nortania.calander

import android.widget.TextView
import backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class RegisteredActivityTest : AppTest() {
    private fun open() = Robolectric.buildActivity(RegisteredActivity::class.java).setup().get()

    @Test
    fun registrationChecksTheFormThenCreatesTheUser() {
        val mobile = newMobile()
        val activity = open()
        val fields = listOf(
            Triple(R.id.etRegisteredPhone, mobile, "手机号不可为空"),
            Triple(R.id.etRegisteredPW, "secret", "密码不可为空"),
            Triple(R.id.etRegisteredRealName, "李四", "真实姓名不可为空"),
            Triple(R.id.etRegisteredYZM, "wrong", "验证码不可为空"),
            Triple(R.id.etRegisteredIDCardCode, "110101199001011234", "身份证号码不可为空")
        )
        // Each field is still empty when register is tapped, so the list must follow the order in
        // which the screen reports missing fields.
        for ((id, value, message) in fields) {
            activity.tap(R.id.tvRgistered)
            waitForToast(message)
            activity.enter(id, value)
        }
        activity.tap(R.id.tvRgistered)
        waitForToast("验证码错误")
        activity.tapDuring(Backend.Outage.ERROR_PAGE, R.id.tvRgistered, "注册失败，请重试！")
        activity.tapDuring(Backend.Outage.ERROR_PAGE, R.id.tvRegisteredYZM, "获取验证码失败，请重试！")

        activity.tap(R.id.tvRegisteredYZM)
        waitFor { !activity.findViewById<TextView>(R.id.tvRegisteredYZM).isEnabled }
        // Backend.codes holds the code that the tap above sent.
        activity.enter(R.id.etRegisteredYZM, Backend.codes[mobile]!!)
        activity.tap(R.id.tvRgistered)
        waitFor { activity.isFinishing }
        assertEquals(0, loginCode(mobile, "secret"))
    }

    @Test
    fun agreementLinksOpenTheAgreement() {
        val activity = open()
        for (id in listOf(R.id.tvPAgreement, R.id.tvServiceAgreement)) {
            activity.tap(id)
            assertEquals(AgreementActivity::class.java.name, activity.opened())
        }
    }
}
