/*
 * On a click, shows a loading dialog and stores it on the given RechargeFragment. It then reads
 * the operator, circle and amount from that fragment and calls one of the fragment's recharge
 * methods, chosen by the type number.
 */
package com.galrelix.tndplus.payment

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import com.galrelix.tndplus.AppResources
import com.galrelix.tndplus.R
import com.zennorel.dialog.LoadingDialog

class PaymentClickListener(
    private val context: Context,
    private val fragment: RechargeFragment,
    private val type: Int,
    private val label: String
): View.OnClickListener {

    override fun onClick(v: View?) {

        // The dialog is kept in fragment.progress rather than a local, and it is created before
        // any recharge call starts.
        fragment.progress = LoadingDialog(context)
            .setCircleColor(ContextCompat.getColor(context, R.color.primary))
            .setTitle("Processing...")
            .show()

        // Type 1 calls rechargePrepaid, 2 calls rechargePostpaid and 4 calls rechargeDth; any
        // other value, such as 3, makes no call after the dialog is shown.
        when(type) {

            1 -> {
                val operator = fragment.operatorInfo.code
                val circle = fragment.circleInfo.code
                // The amount is the field's raw text, passed unparsed; view!! throws if the
                // fragment has no view yet.
                val amount = fragment.view!!.findViewById<EditText>(AppResources.Ids.amount).text.toString()
                fragment.rechargePrepaid(operator, circle, amount)
            }

            2 -> {
                val operator = fragment.operatorInfo.code
                val amount = fragment.view!!.findViewById<EditText>(AppResources.Ids.amount).text.toString()
                fragment.rechargePostpaid(operator, amount)
            }

            4 -> {
                val operator = fragment.operatorInfo.code
                val amount = fragment.view!!.findViewById<EditText>(AppResources.Ids.amount).text.toString()
                fragment.rechargeDth(operator, amount)
            }

        }

    }

}
