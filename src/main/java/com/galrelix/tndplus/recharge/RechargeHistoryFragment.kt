/*
 * Shows the user's recharge records in a paged list and fetches one page at a time from the
 * history endpoint, sending the stored token. onViewCreated empties the record list, builds the
 * adapter on it and asks for the first page. When the adapter reports that the end of the list is
 * reached, a placeholder row is appended and the next page URL from the last reply is fetched.
 * Each reply takes the placeholder off, then appends the page's records, stores the total and the
 * next URL, and calls setLoaded on the adapter. An error reply instead shows a warning whose OK
 * logs the user out and opens login.
 */
package com.galrelix.tndplus.recharge

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.a.b.e_2
import com.a.f.g
import com.galrelix.tndplus.AppResources
import com.galrelix.tndplus.R
import com.galrelix.tndplus.auth.Auth
import com.galrelix.tndplus.auth.LoginActivity
import com.zennorel.dialog.LoadingDialog
import com.zennorel.dialog.MessageDialog
import org.json.JSONObject

class RechargeHistoryFragment : Fragment() {

    /**
     * Rows the adapter is built on. Each add or remove here is followed by the matching notify
     * call, so the adapter's positions stay in step.
     */
    private val recharges = ArrayList<RechargeRecord>()
    private var total = 0
    /**
     * Compared against the text "null" in onLoadMore, so no further page is asked for until a
     * reply stores a real next_page_url.
     */
    private var nextPageUrl = "null"
    lateinit var adapter: RechargeAdapter
    var progressDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recharge_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(AppResources.Ids.rhistory_rv)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recharges.clear()
        adapter = RechargeAdapter(list, recharges)
        list.adapter = adapter
        adapter.setOnLoadMoreListener(object : LoadMoreCallback {
            override fun onLoadMore() {
                // Asks for more only while fewer rows are held than the server's total and a next
                // page is known. For example, with total 5 and 3 rows held it fetches; with 5 held
                // it does nothing.
                if (recharges.size < total && nextPageUrl != "null") {
                    // Loading row shown while the next page comes
                    recharges.add(RechargeRecord("", "1.0", "", "", "", "", "", "", "", "", ""))
                    adapter.notifyItemInserted(recharges.size - 1)
                    fetchData(nextPageUrl)
                }
            }
        })
        fetchData("https://service.example/api/recharge/history")
    }

    fun fetchData(url: String) {
        progressDialog = context?.let {
            LoadingDialog(it).setCircleColor(ContextCompat.getColor(it, R.color.primary)).setTitle("Getting Data...").show()
        }
        com.a.a_2.a()
        com.a.a_2.a(url)
                .a("token", Auth.store.user?.token)
                .a(e_2.HIGH)
                .a()
                .a(object : g {
                    override fun a(response: JSONObject) {
                        progressDialog?.dismiss()
                        // Finds the placeholder by its number "1.0" and removes it before the new
                        // page is added, so it never stays between pages. After removeAt,
                        // recharges.size equals the old last index, which is the position
                        // notifyItemRemoved needs.
                        if (recharges.isNotEmpty() && recharges.last().number == "1.0") {
                            recharges.removeAt(recharges.size - 1)
                            adapter.notifyItemRemoved(recharges.size)
                        }
                        // An error reply still goes through the placeholder removal above, but it
                        // leaves total and nextPageUrl as they were.
                        if (response.has("error")) {
                            showWarning(response.optString("message"))
                            return
                        }
                        val page = response.optJSONObject("recharges")
                        total = page.optInt("total")
                        nextPageUrl = page.optString("next_page_url")
                        val data = page.optJSONArray("data")
                        for (i in 0 until data.length()) {
                            val r = data.optJSONObject(i)
                            recharges.add(RechargeRecord(r.optString("transaction_id"), r.optString("number"), r.optString("amount"),
                                    r.optString("operator"), r.optString("service"), r.optString("operator_txn_id"),
                                    r.optString("user_prev_balance"), r.optString("user_after_balance"), r.optString("status"),
                                    r.optString("created_at"), r.optString("user")))
                        }
                        // A full refresh covers however many rows the page appended.
                        adapter.notifyDataSetChanged()
                        adapter.setLoaded()
                    }

                    override fun a(error: com.a.d.a_2?) {
                        progressDialog?.dismiss()
                    }
                })
    }

    private fun showWarning(message: String) {
        // Shows nothing once the fragment no longer has a context.
        val context = context ?: return
        MessageDialog(context)
                .setCircleColor(ContextCompat.getColor(context, R.color.color_deep_orange))
                .setIcon(R.drawable.ic_warning)
                .setTitle("Warning...!")
                .setPositiveButton("Ok", View.OnClickListener {
                    // OK clears the stored user before opening login, so login starts with no user
                    // saved.
                    Auth.store.clearUser()
                    startActivity(Intent(context, LoginActivity::class.java))
                })
                .setMessage(message)
                .show()
    }
}
