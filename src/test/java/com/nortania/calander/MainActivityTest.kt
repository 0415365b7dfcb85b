/*
 * Starts MainActivity against the test backend. The tests check the three tab titles and the
 * fragment each tab puts in flContent, that the update dialog's right button queues one download
 * for the release link, that an error page gives two toasts, and that LoginActivity opens only
 * when no login is saved.
 */
package com.nortania.calander

import android.app.DownloadManager
import android.os.Looper
import android.widget.TextView
import backend.Backend
import com.flyco.tablayout.CommonTabLayout
import com.nortania.calander.dialog.AppUpdateDialog
import com.nortania.calander.fragment.HomeFragment
import com.nortania.calander.fragment.HuangliFragment
import com.nortania.calander.fragment.MineFragment
import com.nortania.utils.HttpUtils
import com.nortania.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {
    @Test
    fun eachTabShowsItsFragment() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.tabLayout)
        val titles = (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("首页", "黄页", "我的"), titles)
        val content = { activity.supportFragmentManager.findFragmentById(R.id.flContent) }
        assertTrue(content() is HomeFragment)
        // Visiting tabs 2, 1, 0 makes every click change the fragment and ends on the first tab
        // again.
        for ((index, type) in listOf(2 to MineFragment::class.java, 1 to HuangliFragment::class.java, 0 to HomeFragment::class.java)) {
            tabs.getChildAt(index).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(type.isInstance(content()))
            assertTrue(content()!!.isVisible)
        }
    }

    @Test
    fun updateDialogHandsTheLinkToTheDownloadManager() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dialog appears only after the update check's request answers, so the test polls for
        // it.
        waitFor { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("版本：1.1", dialog.findViewById<TextView>(R.id.tvUpdateVersion).text.toString())
        assertEquals("发布时间：2026-12-01 10:00:00", dialog.findViewById<TextView>(R.id.tvUpdateTime).text.toString())
        dialog.findViewById<TextView>(R.id.btnUpdateRight).performClick()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // A count of one shows the tap queued a single download, and its URI is the release's
        // download link.
        assertEquals(1, downloads.requestCount)
        assertEquals("https://update.example/download/calander-1.1.apk", shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun errorPageFromTheServerShowsAMessage() {
        Backend.outage = Backend.Outage.ERROR_PAGE
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // showedToast searches every toast shown so far, so the two messages may arrive in either
        // order.
        waitForToast("无法请求到服务，请重试！")
        waitForToast("检查新版本失败，请重试！")
    }

    @Test
    fun sessionCheckOpensLoginOnlyWithoutASavedLogin() {
        // Robolectric gives each test empty preferences, so no login is saved and MainActivity
        // starts LoginActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, activity.opened())

        val mobile = newMobile()
        register(mobile, "secret")
        SPUtils.put(activity, "loginInfo", api("login", "mobile" to mobile, "password" to "secret").toString())
        val loggedIn = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting until the shared client has no running calls lets any session request finish
        // before the test checks that no activity was started.
        waitFor { HttpUtils.instance().dispatcher().runningCallsCount() == 0 }
        assertNull(shadowOf(loggedIn).nextStartedActivity)
    }
}
