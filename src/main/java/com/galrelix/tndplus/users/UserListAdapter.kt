/*
 * Shows users in a RecyclerView and narrows them by a search keyword. The adapter holds the full
 * list and a visible list. The filter method swaps the visible list and tells the view to redraw.
 * Each row is filled by UserViewHolder.bindUser, which sets the user's fields, may fetch a creator
 * name in the background, and attaches a DepositClickListener to the deposit button.
 */
package com.galrelix.tndplus.users

import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.galrelix.tndplus.AppResources
import com.galrelix.tndplus.R
import com.galrelix.tndplus.auth.Auth
import com.galrelix.tndplus.auth.model.User
import java.net.URL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UserListAdapter(users: ArrayList<User>, fm: FragmentManager):
    RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {

    private val allUsers = users
    /**
     * This starts as the same list object as allUsers; filter only replaces it and never edits
     * allUsers.
     */
    private var visibleUsers = allUsers
    private val fragmentManager = fm

    override fun getItemCount(): Int {
        return visibleUsers.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val item = LayoutInflater.from(parent.context)
            .inflate(R.layout.user_item, parent, false)
        return UserViewHolder(item)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        with(holder) {

            val user = visibleUsers[position]

            bindUser(user, fragmentManager)

        }

    }

    fun filter(keyword: String) {
        // Matching is a case-insensitive substring test over name, email, mobile, shop name,
        // username and address; for example, "ram" matches a name "Ramesh".
        val keyword = keyword.toLowerCase()

        val filteredUsers =  ArrayList(allUsers.filter {
            it.name.toLowerCase().contains(keyword) ||
            it.email.toLowerCase().contains(keyword) ||
            it.mobile.toLowerCase().contains(keyword) ||
            it.shopName.toLowerCase().contains(keyword) ||
            it.username.toLowerCase().contains(keyword) ||
            it.address.toLowerCase().contains(keyword)
        })

        // An empty keyword restores the full list, although the filtered copy is still built.
        visibleUsers = if(keyword == "") allUsers
                        else filteredUsers

        notifyDataSetChanged()
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindUser(user: User, fm: FragmentManager) {

            itemView.findViewById<TextView>(AppResources.Ids.name).text = user.name
            itemView.findViewById<TextView>(AppResources.Ids.email).text = user.email
            itemView.findViewById<TextView>(AppResources.Ids.mobile).text = user.mobile
            // The balance is turned into a float and then truncated, so 12.9 shows as 12.
            itemView.findViewById<TextView>(AppResources.Ids.balance).text = user.balance.toFloat().toInt().toString()
            val parentsView = itemView.findViewById<TextView>(AppResources.Ids.parents)
            // A name that comes after the row is bound to another user is not shown
            itemView.tag = user
            // For role "1", users created by someone else show their creator's name, fetched from the server
            with(Auth.store.user) {
                // Otherwise the row shows the signed-in user's own name, or no name when nobody is
                // signed in.
                if(this != null && this.role == "1" && user.createdBy != this.userId)
                    // The request runs off the UI thread, and the label is only set back on the UI
                    // thread.
                    this@UserViewHolder.doAsync {
                        val url = URL("https://service.example/api/user/get/name?token=${Auth.store.user?.token}&parent=${user.createdBy}")
                        val result = String(url.readBytes())
                        uiThread {
                            if (itemView.tag === user) parentsView.text = result
                        }
                    }
                else
                    parentsView.text = this?.name
            }

            // A new listener is attached on every bind, so a recycled row opens deposits for the
            // user it now shows.
            itemView.findViewById<ImageButton>(AppResources.Ids.deposit)
                .setOnClickListener(DepositClickListener(user, fm))

        }

    }

}
