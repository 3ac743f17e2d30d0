/*
 * Runs a recharge screen for a prepaid number (type 1), a postpaid bill (type 2) or a DTH account
 * (type 4). The "type" argument read in onViewCreated picks one configure method, which fills the
 * operator and circle spinners from lists held by Auth.store. The user enters or picks a number,
 * chooses an operator and an amount, and the recharge button checks the input for that type before
 * opening a confirmation dialog whose Ok listener receives this fragment and the type. Every
 * network call goes through sendRequest, whose reply handler branches on a key: "verify" fills
 * operator and circle from a number lookup, "offer" stores offer JSON for the offers dialog, and
 * "recharge" refreshes the saved user, broadcasts the new balance and resets the form. A local
 * "amount" broadcast, registered while the view exists, fills the amount and may press the
 * recharge button, and the verified flag ties the number lookup, the spinner listeners and offer
 * fetching together.
 */
package com.galrelix.tndplus.payment

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.zennorel.dialog.MessageDialog
import com.galrelix.tndplus.R
import com.galrelix.tndplus.auth.Auth
import com.galrelix.tndplus.auth.LoginActivity
import com.galrelix.tndplus.offers.OffersDialogFragment
import com.galrelix.tndplus.util.RequestParams
import kotlinx.android.synthetic.main.fragment_recharge.*
import org.jetbrains.anko.bundleOf
import org.json.JSONObject

class RechargeFragment : Fragment() {

    /**
     * Fills the amount from the broadcast's "amount" extra, then presses the recharge button only
     * if the number already looks complete: exactly 10 characters for prepaid, at least 6 for the
     * other types. Otherwise focus moves to the number field so the user can finish it. The press
     * runs the same checks as a manual tap.
     */
    private val amountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            amount.setText(intent?.getStringExtra("amount"))
            if (type == 1) {
                if (number.text.length == 10) {
                    reccharge.performClick()
                } else {
                    number.requestFocus()
                }
            } else {
                if (number.text.length >= 6) {
                    reccharge.performClick()
                } else {
                    number.requestFocus()
                }
            }
        }
    }
    /**
     * Recharge kind from the "type" argument: 1 is prepaid, 2 postpaid, 4 DTH. The click handler
     * and the amount receiver branch on it, and it defaults to prepaid.
     */
    var type: Int = 1

    /**
     * Each name list pairs with its code list by index, and index 0 of each holds a placeholder. A
     * spinner position therefore maps straight to a code, and position 0 means nothing chosen. The
     * load methods replace these lists with new objects.
     */
    var prepaidOperatorNames: ArrayList<String> = ArrayList()
    var prepaidOperatorCodes: ArrayList<String> = ArrayList()
    var circleNames: ArrayList<String> = ArrayList()
    var circleCodes: ArrayList<String> = ArrayList()

    var dthOperatorNames: ArrayList<String> = ArrayList()
    var dthOperatorCodes: ArrayList<String> = ArrayList()

    var postpaidOperatorNames: ArrayList<String> = ArrayList()
    var postpaidOperatorCodes: ArrayList<String> = ArrayList()
    /**
     * Set by the spinner listeners and by a number lookup: the lookup fills all five Product
     * fields, while the listeners fill only name and code.
     */
    lateinit var circleInfo: Operator
    lateinit var operatorInfo: Product
    /**
     * Offer JSON array text from the latest "verify" or "offer" reply, handed unchanged to
     * OffersDialogFragment.
     */
    var offerJson: String = ""
    /**
     * True from a successful number lookup until 2 seconds later, a circle selection or a number
     * edit. While it is true, fetchPrepaidOffers sends nothing and the prepaid listeners keep the
     * offer button shown.
     */
    var verified: Boolean = false
    /**
     * Only dismissed in this class; the error callback checks isInitialized before touching it.
     */
    lateinit var progress: Dialog

    /**
     * Topup and special codes for the chosen prepaid operator, plus the JSON entries they came
     * from, all filled by resolveChildOperators.
     */
    var childOperatorCodes: Array<String> = emptyArray()
    var childOperatorInfo: JSONObject = JSONObject()
    var childCircleInfo: JSONObject = JSONObject()
    var childOperatorInfoPair: JSONObject = JSONObject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recharge, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // check whether the result is ok
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Request code 0 comes from the pick_contact listener.
                0 -> {
                    // Uri of the picked contact
                    val uri = data.data
                    val context = context ?: return

                    val cursor = context.contentResolver.query(uri, null, null, null, null)
                    cursor.moveToFirst()
                    val colIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)
                    var phoneNumber = cursor.getString(colIndex)
                    // Normalises the picked number: dashes go first, then spaces, and anything
                    // longer than 10 characters keeps only its last 10. For example, "99
                    // 12345-67890" becomes "99 1234567890", then "991234567890" (12 characters),
                    // and dropping the first 2 leaves "1234567890".
                    if (phoneNumber.contains("-")) {
                        val es = phoneNumber.replace("-", "")
                        phoneNumber = es.trim()
                    }
                    if (phoneNumber.contains(" ")) {
                        phoneNumber = phoneNumber.replace(" ", "")
                    }
                    if (phoneNumber.length > 10) {
                        val len = phoneNumber.length - 10
                        phoneNumber = phoneNumber.substring(len)
                    }
                    // A shorter result is rejected and the field cleared, so a partial contact
                    // number never stays in the field.
                    if (phoneNumber != null && phoneNumber.length == 10) {
                        number.setText(phoneNumber)
                    } else {
                        com.zennorel.a.a_2.a(context, "Please choose a valid contact", 3000, true).show()
                        number.setText("")
                    }
                    cursor.close()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        // An absent "type" falls back to prepaid.
        type = arguments!!.getInt("type", 1)

        // Paired with the unregister in onDestroyView, so the receiver is registered only while
        // this view exists.
        context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(amountReceiver, IntentFilter("amount")) }

        // Contact picking is offered only for mobile numbers (prepaid and postpaid). DTH hides the
        // button but keeps its space in the layout.
        if (type in arrayOf(1, 2)) {
            pick_contact.setOnClickListener {
                val contMedia = ContactsContract.Contacts.CONTENT_URI
                val contMediaIntent = Intent(Intent.ACTION_PICK, contMedia)
                contMediaIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                startActivityForResult(contMediaIntent, 0)
            }
        } else {
            pick_contact.visibility = View.INVISIBLE
        }

        // Only these three types set the title, the filters and the spinner adapters.
        when (type) {
            1 -> configurePrepaid()
            2 -> configurePostpaid()
            4 -> configureDth()
        }

        // The dialog gets whatever offerJson holds at this moment, which is still empty before any
        // lookup or offer reply.
        offer_button.setOnClickListener {
            val offerDialog = OffersDialogFragment()
            offerDialog.arguments = bundleOf("offer" to offerJson, "type" to type)
            offerDialog.show(fragmentManager, "offer")
        }

        reccharge.setOnClickListener {
            when (type) {
                1 -> {
                    // Prepaid needs exactly 10 characters and an amount of at least 10; an amount
                    // of 9 fails the check.
                    if (number.text.length != 10) {
                        number.error = "Please enter 10 digit number"
                        return@setOnClickListener
                    }
                    if (amount.text.length == 0 || amount.text.toString().toInt() <= 9) {
                        amount.error = "Please enter amount above 10 Rs"
                        return@setOnClickListener
                    }
                    // When the operator has child plans, the tag of the checked radio button, set
                    // in the operator listener, decides the code. Otherwise the code at the
                    // spinner's position is used. The Product built here is what the confirmation
                    // path sees.
                    val operatorCode = if (chils_group.visibility == View.VISIBLE) {
                        if (chils_group.checkedRadioButtonId == R.id.topup) {
                            topup.tag.toString()
                        } else {
                            special.tag.toString()
                        }
                    } else {
                        prepaidOperatorCodes[operator.selectedItemPosition]
                    }
                    operatorInfo = Product(operator.selectedItem.toString(), operatorCode, "", "", "")
                    showConfirmation("Number:" + number.text.toString() + "\nAmount:" + amount.text.toString() + "\nOperator:" + operator.selectedItem.toString() + "\nCircle:" + circle.selectedItem.toString(), 1)
                }
                2 -> {
                    // Postpaid accepts 10 or more characters, and the length filter caps input at
                    // 10.
                    if (number.text.length < 10) {
                        number.error = "Please enter a valid number"
                        return@setOnClickListener
                    }
                    if (amount.text.length == 0 || amount.text.toString().toInt() < 10) {
                        amount.error = "Please enter amount above 10 Rs"
                        return@setOnClickListener
                    }
                    operatorInfo = Product(operator.selectedItem.toString(), postpaidOperatorCodes[operator.selectedItemPosition], "", "", "")
                    showConfirmation("Number:" + number.text.toString() + "\nAmount:" + amount.text.toString() + "\nOperator:" + operator.selectedItem.toString(), 2)
                }
                4 -> {
                    // DTH ids need at least 7 characters, up to the 20 that the filter allows.
                    if (number.text.length < 7) {
                        number.error = "Please enter a valid number"
                        return@setOnClickListener
                    }
                    if (amount.text.length == 0 || amount.text.toString().toInt() < 10) {
                        amount.error = "Please enter amount above 10 Rs"
                        return@setOnClickListener
                    }
                    operatorInfo = Product(operator.selectedItem.toString(), dthOperatorCodes[operator.selectedItemPosition], "", "", "")
                    showConfirmation("Number:" + number.text.toString() + "\nAmount:" + amount.text.toString() + "\nOperator:" + operator.selectedItem.toString(), 4)
                }
            }
        }
    }

    /**
     * Does nothing once the fragment is detached. The Ok listener gets this fragment, the type and
     * the message text, while Cancel gets a separate dismiss listener.
     */
    fun showConfirmation(msg: String, confirmType: Int) {
        val context = context ?: return
        MessageDialog(context)
                .setCircleColor(ContextCompat.getColor(context, R.color.color_light_blue))
                .setIcon(R.drawable.ic_warning)
                .setTitle("Are You Sure...?")
                .setPositiveButton("Ok", PaymentClickListener(context, this, confirmType, msg))
                .setNegativeButton("Cancel", DismissClickListener())
                .setMessage(msg)
                .show()
    }

    private fun configurePrepaid() {
        title.text = "PREPAID"
        verify_number.visibility = View.VISIBLE
        // Manual lookup, sending the same request the number watcher sends on its own when the
        // tenth character is typed. The red text and the progress bar stay until a reply or an
        // error arrives.
        verify_number.setOnClickListener {
            if (number.text.length == 10) {
                pb_verify.visibility = View.VISIBLE
                verify_number.setTextColor(resources.getColor(R.color.color_red))
                sendRequest("ajax/number/verify/" + number.text, "verify", ArrayList(), ArrayList())
            } else {
                number.error = "Please Enter 10 Digit Number!"
            }
        }
        number.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        // Lists must be loaded before the adapters are built: each load swaps in new list objects,
        // and an adapter keeps the list it was given.
        loadPrepaidOperators()
        loadCircles()

        operator.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, prepaidOperatorNames).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // Choosing a real operator tries to fetch offers with the current circle, then looks up
        // the operator's child plans. A non-empty first child code shows the topup/special choice,
        // with each button tagged by its code. For example, codes ["T1", "S1"] tag topup with "T1"
        // and special with "S1", while ["", ""] hides the group.
        operator.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                if (pos > 0) {
                    fetchPrepaidOffers(circle.selectedItemPosition, pos)
                    childOperatorCodes = resolveChildOperators(prepaidOperatorCodes[pos])
                    if (childOperatorCodes[0].length > 0) {
                        chils_group.visibility = View.VISIBLE
                        topup.tag = childOperatorCodes[0]
                        special.tag = childOperatorCodes[1]
                    } else {
                        chils_group.visibility = View.GONE
                        topup.tag = ""
                        special.tag = ""
                    }
                    operatorInfo = Product(prepaidOperatorNames[pos], prepaidOperatorCodes[pos], "", "", "")
                } else {
                    operatorInfo = Product("", "", "", "", "")
                }
                // Selections made by a lookup reply arrive while verified is still true, so the
                // offer button stays up. Ordinary choices hide it until an offer reply shows it
                // again.
                if (verified) {
                    offer_button.visibility = View.VISIBLE
                } else {
                    offer_button.visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        circle.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, circleNames).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // Same pattern for circles, except that each selection ends by clearing verified. After a
        // lookup's circle selection has been handled, later changes fetch offers again.
        circle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                if (pos > 0) {
                    fetchPrepaidOffers(pos, operator.selectedItemPosition)
                    circleInfo = Operator(circleNames[pos], circleCodes[pos])
                } else {
                    circleInfo = Operator("", "")
                }
                if (verified) {
                    offer_button.visibility = View.VISIBLE
                } else {
                    offer_button.visibility = View.GONE
                }
                verified = false
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        addNumberWatcher()
    }

    /**
     * Postpaid has no circle and no offers, so only the operator choice is tracked.
     */
    private fun configurePostpaid() {
        title.text = "POSTPAID"
        circle.visibility = View.GONE
        offer_button.visibility = View.GONE
        number.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        loadPostpaidOperators()
        operator.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, postpaidOperatorNames).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        operator.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                operatorInfo = if (pos > 0) {
                    Product(postpaidOperatorNames[pos], postpaidOperatorCodes[pos], "", "", "")
                } else {
                    Product("", "", "", "", "")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * DTH hides the circle spinner and the offers button, allows up to 20 characters, and fetches
     * offers on each real operator choice. The offer reply may show the button again.
     */
    private fun configureDth() {
        title.text = "DTH"
        circle.visibility = View.GONE
        offer_button.visibility = View.GONE
        number.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        loadDthOperators()
        operator.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, dthOperatorNames).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        operator.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                if (pos > 0) {
                    operatorInfo = Product(dthOperatorNames[pos], dthOperatorCodes[pos], "", "", "")
                    fetchDthOffers(pos)
                } else {
                    operatorInfo = Product("", "", "", "", "")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Names and values are parallel lists that RequestParams.buildParams pairs up. The number is
     * read from the field at call time, not taken from the confirmation text.
     */
    fun rechargePrepaid(opr: String, cir: String, amt: String) {
        sendRequest("recharge/prepaid", "recharge", arrayListOf("operator", "circle", "amount", "number"), arrayListOf(opr, cir, amt, number.text.toString()))
    }

    fun rechargePostpaid(opr: String, amt: String) {
        sendRequest("recharge/postpaid", "recharge", arrayListOf("operator", "amount", "number"), arrayListOf(opr, amt, number.text.toString()))
    }

    fun rechargeDth(opr: String, amt: String) {
        sendRequest("recharge/dth", "recharge", arrayListOf("operator", "amount", "number"), arrayListOf(opr, amt, number.text.toString()))
    }

    /**
     * Builds the request from the base path plus url, the paired parameters and the stored user's
     * token, then handles the reply according to key: "verify", "offer" or "recharge".
     */
    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {
        com.a.a_2.a()
        com.a.a_2.b("https://backend.example/api/" + url)
                .a(RequestParams.buildParams(names, params))
                .a("token", Auth.store.getUser()?.token)
                .a(com.a.b.e_2.HIGH)
                .a()
                .a(object : com.a.f.g {
                    override fun a(response: JSONObject) {
                        // Safe calls, because the reply can arrive after the view is gone.
                        pb_verify?.visibility = View.GONE
                        pb_offer?.visibility = View.GONE
                        // A reply without an "error" field counts as an error.
                        if (response.optBoolean("error", true)) {
                            val context = context ?: return
                            MessageDialog(context)
                                    .setCircleColor(ContextCompat.getColor(context, R.color.color_deep_orange))
                                    .setIcon(R.drawable.ic_warning)
                                    .setTitle("Warning...!")
                                    .setPositiveButton("Ok", View.OnClickListener {
                                        Auth.store.clearUser()
                                        this@RechargeFragment.startActivity(Intent(context, LoginActivity::class.java))
                                    })
                                    .setMessage(response.optString("message"))
                                    .show()
                        } else {
                            when (key) {
                                "verify" -> {
                                    // The screen was left before the reply came
                                    if (view == null) return
                                    // Set before the spinner selections below, so their listeners
                                    // skip offer fetching.
                                    verified = true
                                    verify_number.setTextColor(resources.getColor(R.color.color_green))
                                    // Operator and circle are parsed only when present; a null
                                    // field keeps the previous value.
                                    if (!response.isNull("circle")) {
                                        circleInfo = Operator(response.optJSONObject("circle").optString("circle"), response.optJSONObject("circle").optString("circle_code"))
                                    }
                                    if (!response.isNull("operator")) {
                                        operatorInfo = Product(response.optJSONObject("operator").optString("operator"), response.optJSONObject("operator").optString("operator_code"), response.optJSONObject("operator").optString("id"), response.optJSONObject("operator").optString("image_url"), response.optJSONObject("operator").optString("parent"))
                                    }
                                    if (!response.isNull("operator")) {
                                        // Selection goes by name, so the returned name is looked
                                        // up in the top-level operator list and in the circle
                                        // list.
                                        operator.setSelection(prepaidOperatorNames.indexOf(operatorInfo.getName()))
                                    }
                                    if (!response.isNull("circle")) {
                                        circle.setSelection(circleNames.indexOf(circleInfo.getName()))
                                    }
                                    // The offer list comes with the lookup reply, so no separate
                                    // offer request is made for this number.
                                    offerJson = response.optJSONArray("offer").toString()
                                    offer_button.visibility = View.VISIBLE
                                    // After 2 seconds verified clears, so later spinner changes
                                    // fetch offers again.
                                    Handler().postDelayed(object : Runnable {
                                        override fun run() {
                                            verified = false
                                        }
                                    }, 2000)
                                }
                                "recharge" -> {
                                    // The reply's user replaces the stored one, and the balance
                                    // goes out as a whole number: 125.75 becomes 125.75f, then
                                    // 125, and is sent as "125".
                                    if (response.has("user") && !response.isNull("user")) {
                                        Auth.store.saveUser("" + response.optJSONObject("user"))
                                        val i = Intent("balance")
                                        i.putExtra("balance", Auth.store.getUser()!!.balance.toFloat().toInt().toString())
                                        context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(i) }
                                    }
                                    // The stored user and the balance broadcast are updated even
                                    // when the view is gone; only the form reset needs the view.
                                    if (view == null) return
                                    // Clears the form for the next recharge. Selecting position 0
                                    // makes the listeners reset operatorInfo and circleInfo to
                                    // empty values.
                                    number.setText("")
                                    amount.setText("")
                                    chils_group.visibility = View.GONE
                                    operator.setSelection(0)
                                    if (type == 1) {
                                        circle.setSelection(0)
                                        offer_button.visibility = View.GONE
                                    }
                                    circle.setSelection(0)
                                    if (progress != null && progress.isShowing) {
                                        progress.dismiss()
                                    }
                                    val context = context ?: return

                                    val dialog = MessageDialog(context)
                                            .setTitle("Recharge status")
                                            .setPositiveButton("Ok", NoOpClickListener())
                                            .setMessage(response.optString("message"))

                                    // Known statuses change only the icon. Any other status swaps
                                    // the server message for a hint to check the recharge history.
                                    when (response.optString("status")) {
                                        "SUCCESS" -> dialog.setCircleColor(ContextCompat.getColor(context, android.R.color.white))
                                                .setIcon(R.drawable.ic_success)
                                        "FAILURE" -> dialog.setCircleColor(ContextCompat.getColor(context, android.R.color.white))
                                                .setIcon(R.drawable.ic_error)
                                        "PENDING" -> dialog.setCircleColor(ContextCompat.getColor(context, android.R.color.white))
                                                .setIcon(R.drawable.ic_warning)
                                        else -> dialog.setCircleColor(ContextCompat.getColor(context, android.R.color.white))
                                                .setIcon(R.drawable.ic_info)
                                                .setMessage("Please check in recharge history!")
                                    }
                                    dialog.show()
                                }
                                "offer" -> {
                                    if (view == null) return
                                    // Turns the verify text green, as a successful lookup does.
                                    verify_number.setTextColor(resources.getColor(R.color.color_green))
                                    offerJson = response.optJSONArray("offer").toString()
                                    // The offers button shows only when the array has entries; an
                                    // empty array hides it.
                                    if (response.optJSONArray("offer").length() > 0) {
                                        offer_button.visibility = View.VISIBLE
                                    } else {
                                        offer_button.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }

                    // Runs when no usable reply comes, and resets the same indicators that the
                    // reply path resets.
                    override fun a(error: com.a.d.a_2?) {
                        if (view != null) {
                            pb_verify.visibility = View.GONE
                            verify_number.setTextColor(resources.getColor(R.color.color_green))
                            pb_offer.visibility = View.GONE
                        }
                        // Only a recharge shows the progress dialog
                        if (this@RechargeFragment::progress.isInitialized && progress.isShowing)
                            progress.dismiss()
                        // No reply: the recharge may or may not have gone through
                        if (key == "recharge") context?.let {
                            MessageDialog(it)
                                    .setCircleColor(ContextCompat.getColor(it, android.R.color.white))
                                    .setIcon(R.drawable.ic_info)
                                    .setTitle("Recharge status")
                                    .setPositiveButton("Ok", NoOpClickListener())
                                    .setMessage("Please check in recharge history!")
                                    .show()
                        }
                    }
                })
    }

    /**
     * Needs a real circle, a real operator and no recent lookup, since a lookup already carries
     * its offers. For example, circle position 3 and operator position 2 request the path built
     * from prepaidOperatorCodes[2] and circleCodes[3].
     */
    fun fetchPrepaidOffers(circlePos: Int, operatorPos: Int) {
        if (circlePos > 0 && operatorPos > 0 && !verified) {
            pb_offer.visibility = View.VISIBLE
            sendRequest("ajax/offers/prepaid/" + prepaidOperatorCodes[operatorPos] + "/" + circleCodes[circlePos], "offer", ArrayList(), ArrayList())
        }
    }

    /**
     * Position 0 is the placeholder and sends nothing.
     */
    fun fetchDthOffers(pos: Int) {
        if (pos > 0) {
            pb_offer.visibility = View.VISIBLE
            sendRequest("ajax/offers/dth/" + dthOperatorCodes[pos], "offer", ArrayList(), ArrayList())
        }
    }

    /**
     * Finds the entry whose operator_code matches optr, then collects the entries whose parent
     * equals that entry's id. The first match becomes childCircleInfo and each later one
     * overwrites childOperatorInfoPair. Missing matches leave empty objects, whose optString gives
     * "", so an operator without children returns ["", ""].
     */
    fun resolveChildOperators(optr: String): Array<String> {
        // Cleared first, so results from an earlier operator never carry over.
        childOperatorInfo = JSONObject()
        childCircleInfo = JSONObject()
        childOperatorInfoPair = JSONObject()
        for (i in 0..Auth.store.getPrepaidOperators().length() - 1) {
            val tmp = Auth.store.getPrepaidOperators().optJSONObject(i)
            if (tmp.optString("operator_code") == optr) {
                childOperatorInfo = tmp
                break
            }
        }
        for (i in 0..Auth.store.getPrepaidOperators().length() - 1) {
            val tmp = Auth.store.getPrepaidOperators().optJSONObject(i)
            if (tmp.optString("parent") == childOperatorInfo.optString("id")) {
                if (!childCircleInfo.has("id")) {
                    childCircleInfo = tmp
                } else {
                    childOperatorInfoPair = tmp
                }
            }
        }
        return arrayOf<String>(childCircleInfo.optString("operator_code"), childOperatorInfoPair.optString("operator_code"))
    }

    /**
     * Each edit clears verified, and reaching 10 characters starts a lookup whose reply selects
     * the operator and the circle.
     */
    fun addNumberWatcher() {
        number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null) {
                    return
                }
                verified = false
                if (s.length == 10) {
                    if (!verified) {
                        pb_verify.visibility = View.VISIBLE
                        verify_number.setTextColor(resources.getColor(R.color.color_red))
                        sendRequest("ajax/number/verify/" + number.text, "verify", ArrayList(), ArrayList())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Only entries with parent "0" are listed; child plans are reached through
     * resolveChildOperators.
     */
    fun loadPrepaidOperators() {
        prepaidOperatorNames = ArrayList()
        prepaidOperatorCodes = ArrayList()

        prepaidOperatorNames.add("--Operator--")
        prepaidOperatorCodes.add("--Operator--")

        for (i in 0..Auth.store.getPrepaidOperators().length() - 1) {
            val t = Auth.store.getPrepaidOperators().optJSONObject(i)
            if (t.optString("parent") == "0") {
                prepaidOperatorNames.add(t.optString("operator"))
                prepaidOperatorCodes.add(t.optString("operator_code"))
            }
        }
    }

    /**
     * Every DTH entry is listed after the placeholder, in stored order.
     */
    fun loadDthOperators() {
        dthOperatorNames = ArrayList()
        dthOperatorCodes = ArrayList()
        dthOperatorNames.add("--Operator--")
        dthOperatorCodes.add("--Operator--")

        for (i in 0..Auth.store.getDthOperators().length() - 1) {
            val t = Auth.store.getDthOperators().optJSONObject(i)
            dthOperatorNames.add(t.optString("operator"))
            dthOperatorCodes.add(t.optString("operator_code"))
        }
    }

    /**
     * Every postpaid entry is listed after the placeholder, in stored order.
     */
    fun loadPostpaidOperators() {
        postpaidOperatorNames = ArrayList()
        postpaidOperatorCodes = ArrayList()
        postpaidOperatorNames.add("--Operator--")
        postpaidOperatorCodes.add("--Operator--")

        for (i in 0..Auth.store.getPostpaidOperators().length() - 1) {
            val t = Auth.store.getPostpaidOperators().optJSONObject(i)
            postpaidOperatorNames.add(t.optString("operator"))
            postpaidOperatorCodes.add(t.optString("operator_code"))
        }
    }

    /**
     * Circle list with the same placeholder layout; its codes feed the prepaid offer path and
     * circleInfo.
     */
    fun loadCircles() {
        circleNames = ArrayList()
        circleCodes = ArrayList()

        circleNames.add("--Circle--")
        circleCodes.add("--Circle--")

        for (i in 0..Auth.store.getCircles().length() - 1) {
            val t = Auth.store.getCircles().optJSONObject(i)
            circleNames.add(t.optString("circle"))
            circleCodes.add(t.optString("circle_code"))
        }
    }

    /**
     * Ends the registration made in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(amountReceiver) }
    }
}
