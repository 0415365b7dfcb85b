/*
 * Drives the Mine tab logged out, then logged in: the login item opens LoginActivity, the update
 * item shows the update dialog or an error toast, and with a saved login the tab shows the user id
 * and a logout item that clears loginInfo and opens LoginActivity.
 */
package com.nortania.calander

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.nortania.calander.dialog.AppUpdateDialog
import com.nortania.utils.HttpUtils
import com.nortania.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MineFragmentTest : AppTest() {
    @Test
    fun mineTabLogsInAndOutAndChecksForUpdates() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Startup shows its own update dialog and, without a login, starts LoginActivity; waiting
        // for both and resetting them keeps later checks on the tab's own results.
        waitFor { ShadowDialog.getLatestDialog() is AppUpdateDialog && HttpUtils.instance().dispatcher().runningCallsCount() == 0 }
        ShadowDialog.reset()
        shadowOf(activity).clearNextStartedActivities()
        val tabs = activity.findViewById<ViewGroup>(R.id.tabLayout)
        // Switching to tab 0 first makes tab 2 put its fragment back into the container, so its
        // view is built again after loginInfo changes.
        fun showMine() {
            tabs.getChildAt(0).performClick()
            tabs.getChildAt(2).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        showMine()
        activity.tap(R.id.tvMineLogin)
        assertEquals(LoginActivity::class.java.name, activity.opened())
        activity.tap(R.id.tvMineUpdate)
        waitFor { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        activity.tapDuring(Backend.Outage.ERROR_PAGE, R.id.tvMineUpdate, "获取验证码失败，请重试！")

        val mobile = newMobile()
        register(mobile, "secret")
        val login = api("login", "mobile" to mobile, "password" to "secret")
        SPUtils.put(activity, "loginInfo", login.toString())
        showMine()
        val userId = login.getAsJsonObject("data").get("userId").asLong.toString()
        assertEquals(userId, activity.findViewById<TextView>(R.id.tvMineName).text.toString())
        assertEquals("退出登录", activity.findViewById<TextView>(R.id.tvMineLogin).text.toString())
        activity.tap(R.id.tvMineLogin)
        assertEquals("", SPUtils.get(activity, "loginInfo", ""))
        assertEquals(LoginActivity::class.java.name, activity.opened())
    }
}
