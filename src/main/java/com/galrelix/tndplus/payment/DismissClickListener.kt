/*
 * Its click handler is empty, so clicking the view does nothing.
 */
package com.galrelix.tndplus.payment

import android.view.View

class DismissClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
