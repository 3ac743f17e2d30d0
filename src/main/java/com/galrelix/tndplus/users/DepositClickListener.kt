/*
 * On a click, opens a new DepositFragment as a dialog through the given FragmentManager, passing
 * this row's user in its arguments under "user".
 */
package com.galrelix.tndplus.users

import android.support.v4.app.FragmentManager
import android.view.View
import com.galrelix.tndplus.auth.model.User
import com.galrelix.tndplus.deposit.DepositFragment
import org.jetbrains.anko.bundleOf

class DepositClickListener(
    private val user: User,
    private val fm: FragmentManager
): View.OnClickListener {

    override fun onClick(v: View?) {
        DepositFragment().also {
            it.arguments = bundleOf("user" to user)
        }.show(fm, "")
    }

}
