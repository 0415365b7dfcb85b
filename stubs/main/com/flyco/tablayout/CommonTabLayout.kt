// Stand-in for the tab-bar library's CommonTabLayout, which is not served here: one tab per
// entity, and each tab shows its fragment in the container.
package com.flyco.tablayout

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.listener.CustomTabEntity

class CommonTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setTabData(
        tabEntities: ArrayList<CustomTabEntity>,
        activity: FragmentActivity,
        containerId: Int,
        fragments: ArrayList<Fragment>
    ) {
        val tabs = tabEntities.map { TextView(context).apply { text = it.title; gravity = Gravity.CENTER } }
        fun select(current: Int) {
            tabs.forEachIndexed { index, tab ->
                val entity = tabEntities[index]
                val icon = if (index == current) entity.selectedIcon else entity.unSelectedIcon
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
            }
            // This stub replaces the container's fragment on every tab change, removing the old
            // one; the library's CommonTabLayout adds every fragment once and shows or hides them.
            activity.supportFragmentManager.beginTransaction().replace(containerId, fragments[current]).commitNow()
        }
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { select(index) }
            addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        select(0)
    }
}
