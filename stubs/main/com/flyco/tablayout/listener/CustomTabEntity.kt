// Stand-in for the tab-bar library's tab entry, which is not served here.
package com.flyco.tablayout.listener

interface CustomTabEntity {
    val title: String
    val selectedIcon: Int
    val unSelectedIcon: Int
}
