/*
 * Shows a full-screen dialog for depositing an amount to one user. The user arrives serialized in
 * the arguments under "user", its name fills the name view, and the deposit button asks for
 * confirmation first. Confirming shows a loading dialog kept in progressDialog, then sendRequest
 * builds a request to the fund/deposit path from the user id, the typed amount, a fixed
 * deposit_type of "1" and the stored token. The response handler saves any returned user,
 * broadcasts the new balance locally, dismisses the loading dialog and shows a result dialog whose
 * Ok button closes this fragment.
 */
package com.galrelix.tndplus.deposit

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.a.a_2
import com.a.b.e_2
import com.a.f.g
import com.zennorel.dialog.LoadingDialog
import com.zennorel.dialog.MessageDialog
import com.galrelix.tndplus.R
import com.galrelix.tndplus.auth.Auth
import com.galrelix.tndplus.auth.model.User
import com.galrelix.tndplus.util.RequestParams

import kotlinx.android.synthetic.main.fragment_fd.*

import org.json.JSONObject

class DepositFragment : DialogFragment() {

    /**
     * Assigned only when the arguments carry a "user" entry; the click listener reads its name and
     * userId.
     */
    lateinit var user: User

    /**
     * Set when the confirm button is pressed; both request callbacks read it to dismiss the
     * loading dialog.
     */
    lateinit var progressDialog: Dialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fd, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments no click listener is attached, so the deposit button does nothing.
        val args: Bundle? = arguments
        if (args != null) {

            if (args.containsKey("user")) {
                user = args.getSerializable("user") as User
                name.text = user.name
            }

            deposit.setOnClickListener {
                // The amount is passed exactly as typed; nothing is parsed or checked here, so the
                // server receives the raw text.
                showConfirmDialog("Are you sure to transfer Rs " + amount.text + " to " + user.name, amount.text.toString(), user.userId)
            }
        }


    }

    /**
     * Does nothing when the fragment has no context. Only the Ok button starts the loading dialog
     * and the request; the Cancel listener is empty.
     */
    fun showConfirmDialog(msg: String, amount: String, user: String) {
        context?.let { context ->
            MessageDialog(context).apply {
                setCircleColor(ContextCompat.getColor(context, R.color.color_light_blue))
                setIcon(R.drawable.ic_warning)
                setTitle("Are You Sure...?")
                setPositiveButton("Ok", View.OnClickListener {
                    // The loading dialog is shown before the request is sent, so progressDialog is
                    // already set when either callback runs.
                    progressDialog = LoadingDialog(context).apply {
                        setCircleColor(ContextCompat.getColor(context, R.color.primary))
                        setTitle("Processing...")
                    }.show()

                    // Names and values are paired by index: "user" with the user id, "amount" with
                    // the typed amount, "deposit_type" with "1".
                    sendRequest("fund/deposit", "fund", arrayListOf("user", "amount", "deposit_type"), arrayListOf(user, amount, "1"))
                })
                setNegativeButton("Cancel", View.OnClickListener {})
                setMessage(msg)
            }.show()
        }
    }

    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {

        // The url argument is appended to the API base path.
        val builder = a_2.b("https://backend.example/api/$url")
            .a(RequestParams.buildParams(names, params))
            .a(e_2.HIGH)
            .a("token", Auth.store.user?.token)
        .a()

        builder.a(object : g {
            // On failure only the loading dialog is dismissed; no message appears and the fragment
            // stays open.
            override fun a(error: com.a.d.a_2?) {
                if (progressDialog.isShowing) progressDialog.dismiss()
            }

            override fun a(response: JSONObject) {

                // A returned user replaces the stored one, and the new balance is broadcast under
                // the "balance" action as a whole-number string, so "1520.75" becomes "1520".
                if (response.has("user") && !response.isNull("user")) {
                    Auth.store.saveUser("" + response.optJSONObject("user"))
                    Intent("balance").apply {
                        putExtra("balance", Auth.store.user!!.balance.toFloat().toInt().toString())
                        context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(this) }
                    }
                }

                // Dismissed after the stored user is updated but before the result dialog appears.
                if (progressDialog.isShowing) progressDialog.dismiss()

                // A missing "error" field counts as an error, so the success-style dialog shows
                // only when the server sends error=false.
                if (!response.optBoolean("error", true)) context?.let { context ->
                    MessageDialog(context).apply {
                        setTitle("Deposit status")
                        setPositiveButton("Ok", View.OnClickListener { this@DepositFragment.dismiss() })
                        setMessage(response.optString("message"))
                        // SUCCESS and FAILURE keep the server message and differ only by icon; any
                        // other status replaces the message with a pointer to fund history.
                        when (response.optString("status")) {
                            "SUCCESS" -> setCircleColor(ContextCompat.getColor(context, android.R.color.white)).setIcon(R.drawable.ic_success)
                            "FAILURE" -> setCircleColor(ContextCompat.getColor(context, android.R.color.white)).setIcon(R.drawable.ic_error)
                            else -> {
                                setCircleColor(ContextCompat.getColor(context, android.R.color.white))
                                setIcon(R.drawable.ic_info)
                                setMessage("Please check in fund history!")
                            }
                        }
                    }.show()
                }
                else context?.let { context ->
                    MessageDialog(context)
                            .setCircleColor(ContextCompat.getColor(context, R.color.color_deep_orange))
                            .setIcon(R.drawable.ic_warning)
                            .setTitle("Warning...!")
                            .setPositiveButton("Ok", View.OnClickListener { this@DepositFragment.dismiss() })
                            .setMessage(response.optString("message"))
                            .show()
                }
            }

        })
    }

    /**
     * Stretches the dialog window to fill the screen each time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
