package com.nortania.calander

import android.os.Looper
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.nortania.calander.fragment.HomeFragment
import com.nortania.calander.fragment.HuangliFragment
import com.nortania.calander.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun eachTabShowsItsFragment() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<CommonTabLayout>(R.id.tabLayout)
        val titles = (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("首页", "黄页", "我的"), titles)
        val content = { activity.supportFragmentManager.findFragmentById(R.id.flContent) }
        assertTrue(content() is HomeFragment)
        for ((index, type) in listOf(2 to MineFragment::class.java, 1 to HuangliFragment::class.java, 0 to HomeFragment::class.java)) {
            tabs.getChildAt(index).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(type.isInstance(content()))
            assertTrue(content()!!.isVisible)
        }
    }
}
