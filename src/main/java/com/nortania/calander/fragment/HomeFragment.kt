/*
 * Inflates fragment_home and returns it without attaching it to container (attachToRoot false),
 * because the fragment manager adds the returned view itself.
 */
package com.nortania.calander.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nortania.calander.R

class HomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }
}
