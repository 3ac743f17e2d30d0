/*
 * Shows recharge records in a RecyclerView and asks for more records when the user scrolls near
 * the end. A scroll listener registered at construction compares the layout manager's item count
 * with the last visible position. Once within visibleThreshold of the end, it calls the load-more
 * callback and sets a loading flag that stays set until setLoaded is called. Records whose number
 * equals "1.0" become a progress row. Every other record fills a detail row, with operator names
 * looked up in Auth.store and a user name fetched over the network.
 */
package com.galrelix.tndplus.recharge

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.galrelix.tndplus.AppResources
import com.galrelix.tndplus.R
import com.galrelix.tndplus.auth.Auth
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.net.URL

class RechargeAdapter(private val recyclerView: RecyclerView,
                      private val recharges: ArrayList<RechargeRecord>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private val visibleThreshold = 4
    /**
     * Both values are refreshed on every scroll event and are read only inside that listener.
     */
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Blocks repeated load-more calls: the listener sets it after firing and only setLoaded clears
     * it, so the caller must call setLoaded after appending records or no further pages are
     * requested.
     */
    private var loading: Boolean = false
    private var itemViewType = 0
    private val loadingViewType = 1
    private var loadMoreListener : LoadMoreCallback? = null


    init {
        // The cast requires the RecyclerView to already have a LinearLayoutManager when this
        // adapter is constructed.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // Example: with 20 items and last visible position 16, 20 <= 16 + 4 holds and it
                // fires; at position 15, 20 > 19 and nothing happens.
                if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    // End has been reached
                    if (loadMoreListener != null) {
                        loadMoreListener!!.onLoadMore()
                    }
                    // Set even when no listener is registered, so a listener added later is not
                    // called until setLoaded runs.
                    loading = true
                }
            }
        })
    }

    override fun getItemCount(): Int {
       return recharges.size
    }

    override fun getItemViewType(position: Int): Int {
        // A record whose number is exactly "1.0" is shown as the progress row; every other record
        // is a normal row.
        return if (recharges[position].getNumber() == "1.0") loadingViewType else itemViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {

        // Any view type other than itemViewType gets the loading layout.
        if (viewType == itemViewType) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recharge_item, parent, false);
            return RechargeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading, parent, false);
            return LoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RechargeViewHolder){
            val rech = recharges[position]
            holder.bind(rech)
        }else if (holder is LoadingViewHolder){
            holder.showProgress()
        }

    }
    fun setOnLoadMoreListener(mOnLoadMoreListener: LoadMoreCallback) {
        loadMoreListener = mOnLoadMoreListener
    }
    fun setLoaded() {
      loading = false
    }
    class RechargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(r: RechargeRecord){

            // Any other status leaves the background unchanged, so a recycled row keeps the
            // previous record's colour.
            when (r.getStatus()){
                "SUCCESS" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.success))
                "FAILURE" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.failure))
                "PENDING" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.pending))
                "REFUNDED" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.refunded))
            }
            itemView.findViewById<TextView>(AppResources.Ids.number).text = r.getNumber()
            // Amounts and balances are parsed as floats and truncated toward zero, e.g. "99.75"
            // shows as "99"; a non-numeric string throws NumberFormatException.
            itemView.findViewById<TextView>(AppResources.Ids.amount).text = r.getAmount().toFloat().toInt().toString()
            // The lookup runs twice per bind; when nothing matches, the text is just "--".
            itemView.findViewById<TextView>(AppResources.Ids.operator).text = resolveOperator(r.getOperator(), r.getService())[0] + "--" + resolveOperator(r.getOperator(), r.getService())[1]
            itemView.findViewById<TextView>(AppResources.Ids.operator_txn).text = r.getOperatorTransactionId()
            itemView.findViewById<TextView>(AppResources.Ids.prev_balance).text = r.getUserPreviousBalance().toFloat().toInt().toString()
            itemView.findViewById<TextView>(AppResources.Ids.txn_id).text = r.getTransactionId()
            itemView.findViewById<TextView>(AppResources.Ids.after_balance).text = r.getUserAfterBalance().toFloat().toInt().toString()
            itemView.findViewById<TextView>(AppResources.Ids.date).text = r.getCreatedAt()
            // The row may be bound to another record by the time the name comes
            itemView.tag = r
            // Fetch the recharging user's name in the background and show it on the UI thread
            doAsync {
                // Values are joined by string concatenation, so a missing user makes the token
                // part read "null".
                val url = URL("https://service.example/api/"+"user/get/name?token=" + Auth.store.getUser()?.getToken() + "&parent=" + r.getUser())
                // The whole response body is read on the background thread and shown as returned.
                val userName = url.readBytes().toString(Charsets.UTF_8)
                uiThread {
                    // Identity comparison: the name is written only if the row still holds this
                    // same record object.
                    if (itemView.tag === r) itemView.findViewById<TextView>(AppResources.Ids.user).text = userName
                }
            }

        }
        /**
         * Picks the operator list by service code "1", "2" or "4" and returns the operator name
         * and plan type of the first entry whose id equals optr. Any other code, or no match,
         * gives two empty strings. Example: service "4" with a matching DTH entry gives that
         * entry's operator and "DTH".
         */
        fun resolveOperator(optr: String, service: String): Array<String>{
            when(service){
                "1" ->{
                    // An empty list gives the range 0..-1, which runs no iterations.
                    for (i in 0..Auth.store.getPrepaidOperators().length() - 1){
                        val obj = Auth.store.getPrepaidOperators().optJSONObject(i)
                        if (obj.optString("id") == optr)
                            return arrayOf("${obj.optString("operator")}", "PREPAID")
                    }
                }
                "2" ->{
                    for (i in 0..Auth.store.getPostpaidOperators().length() - 1){
                        val obj = Auth.store.getPostpaidOperators().optJSONObject(i)
                        if (obj.optString("id") == optr)
                            return arrayOf("${obj.optString("operator")}", "POSTPAID")
                    }
                }
                "4" ->{
                    for (i in 0..Auth.store.getDthOperators().length() - 1){
                        val obj = Auth.store.getDthOperators().optJSONObject(i)
                        if (obj.optString("id") == optr)
                            return arrayOf("${obj.optString("operator")}", "DTH")
                    }
                }
            }
            return arrayOf("", "")
        }
    }
    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun showProgress(){
            val bar = itemView.findViewById<ProgressBar>(AppResources.Ids.progressBar1)
            // Indeterminate mode animates without a progress value.
            bar.isIndeterminate = true
        }
    }



}
