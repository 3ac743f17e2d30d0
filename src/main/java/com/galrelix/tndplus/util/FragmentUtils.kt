package com.galrelix.tndplus.util

import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

object FragmentUtils {

    /**
     * After the delay, put the fragment into the container in place of what is there
     */
    fun replaceFragment(fragment: Fragment, activity: FragmentActivity, containerId: Int, tag: String, delayMs: Long) {
        Handler().postDelayed({
            activity.supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).commit()
        }, delayMs)
    }
}
