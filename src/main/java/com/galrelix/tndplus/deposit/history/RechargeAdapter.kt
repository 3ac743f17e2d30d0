/*
 * Lists fund transactions in a RecyclerView that asks for more rows as the user scrolls. A scroll
 * listener set up in init calls the registered LoadMoreCallback when the end of the list comes
 * near, then blocks further requests until finishLoading is called, so the caller must call it
 * after appending rows. A row whose transactionId is "1.0" is drawn with a spinner; any other row
 * is drawn as a transaction. Each transaction row fills amounts and date at once and fills the
 * counterparty name on a background thread.
 */
package com.galrelix.tndplus.deposit.history

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galrelix.tndplus.R
import com.galrelix.tndplus.auth.Auth
import com.galrelix.tndplus.recharge.LoadMoreCallback

import kotlinx.android.synthetic.main.fund_item.view.*
import kotlinx.android.synthetic.main.item_loading.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import java.net.URL

/**
 * The RecyclerView must already have a LinearLayoutManager, or the cast in init throws.
 */
class RechargeAdapter(private var recyclerView: RecyclerView, private var recharges: ArrayList<Transaction>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val itemViewType = 0
    private val loadingViewType = 1
    private val visibleThreshold = 4

    /**
     * Set when a load is requested and cleared only by finishLoading.
     */
    private var isLoading: Boolean = false

    private var lastVisibleItem: Int = 0

    private var totalItemCount: Int = 0



    private var loadMoreListener: LoadMoreCallback? = null

    init {

        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(view, dx, dy)
                // Example: with 20 items and last visible position 16, 20 <= 16 + 4 holds, so one
                // load is requested, and later scrolls are ignored until finishLoading.
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()

                // Ask for the next page once the end of the list comes within the threshold
                if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    loadMoreListener?.onLoadMore()
                    isLoading = true
                }
            }
        })
    }


    override fun getItemCount(): Int {
        return recharges.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the row's content, not its position, so a spinner row can sit
        // anywhere in the list.
        return if (recharges[position].transactionId == "1.0") loadingViewType else itemViewType
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            RechargeHolder(LayoutInflater.from(parent.context).inflate(R.layout.fund_item, parent, false))
        } else {
            LoadingHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false))
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        if (holder is RechargeHolder) {
            val recharge = recharges[position]
            holder.bind(recharge)
        } else if (holder is LoadingHolder) {
            holder.showLoading()
        }


    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: LoadMoreCallback) {
        loadMoreListener = mOnLoadMoreListener
    }


    fun finishLoading() {
        isLoading = false
    }

    class RechargeHolder(view: View) : RecyclerView.ViewHolder(view) {

        var arrow = ""
            private set

        fun bind(r: Transaction) {

            // The arrow points out for transfers and in otherwise, and is reused in the name text
            // below.
            arrow = if (r.isTransfer) " -> " else " <- "

            // Amounts arrive as strings and are cut to whole numbers, so "99.9" shows as 99.
            itemView.amount.text = r.amount.toFloat().toInt().toString()
            itemView.prev_balance.text = r.previousBalance.toFloat().toInt().toString()
            itemView.desc.text = r.description
            itemView.after_balance.text = r.afterBalance.toFloat().toInt().toString()
            itemView.date.text = r.createdAt
            // The row may be bound to another transaction by the time the name comes
            itemView.tag = r

            doAsync {

                var userName = ""
                // For a transfer the text is the arrow plus receivedFrom. Otherwise a user whose
                // role is not "1" gets the name read by a blocking URL fetch on this background
                // thread, and role "1" shows ADMIN.
                userName += if (r.isTransfer) "$arrow${r.receivedFrom}"
                else {
                    if (Auth.store.user?.role != "1") "ME $arrow${URL("https://backend.example/api/" + "user/get/name?token=${Auth.store.user?.token}" + "&parent=" + r.receivedFrom).readText()}"
                    else "ME $arrow" + "ADMIN"
                }

                // Removes line breaks from the fetched text so the name stays on one line.
                if (userName.contains("\n")) userName = userName.replace("\n", "")

                uiThread {
                    if (itemView.tag === r) itemView.user.text = userName
                }
            }

        }

    }

    class LoadingHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun showLoading() {
            itemView.progressBar1.isIndeterminate = true
        }

    }

}
