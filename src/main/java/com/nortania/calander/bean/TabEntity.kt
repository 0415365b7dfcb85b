/*
 * One tab's title plus its selected and unselected icon resource ids.
 */
package com.nortania.calander.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
    override val title: String,
    override val selectedIcon: Int,
    override val unSelectedIcon: Int
) : CustomTabEntity
