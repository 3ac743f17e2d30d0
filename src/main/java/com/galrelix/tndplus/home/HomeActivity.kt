/*
 * Hosts the main screen after login: a toolbar showing the account balance, a bottom navigation
 * bar and a side drawer, each of which swaps fragments into the R.id.container view through
 * FragmentUtils.replaceFragment. onCreate sets up the toolbar first, because both the balance
 * label and the drawer toggle use it, then loads RechargesFragment as the starting screen, wires
 * the bottom bar and builds the drawer. The balance label is kept current by a local broadcast
 * receiver registered in onCreate and removed in onDestroy. Back presses close an open drawer
 * first and, on the starting screen, need a second press within two seconds to finish.
 */
package com.galrelix.tndplus.home

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import co.zsmb.materialdrawerkt.builders.drawer
import co.zsmb.materialdrawerkt.builders.footer
import co.zsmb.materialdrawerkt.draweritems.badgeable.primaryItem
import co.zsmb.materialdrawerkt.draweritems.divider
import co.zsmb.materialdrawerkt.draweritems.expandable.expandableItem
import com.galrelix.tndplus.R
import com.galrelix.tndplus.auth.Auth
import com.galrelix.tndplus.auth.LoginActivity
import com.galrelix.tndplus.dashboard.DashboardFragment
import com.galrelix.tndplus.deposit.history.FundHistoryFragment
import com.galrelix.tndplus.qr.QRScannerActivity
import com.galrelix.tndplus.recharge.RechargeHistoryFragment
import com.galrelix.tndplus.payment.RechargeFragment
import com.galrelix.tndplus.payment.RechargesFragment
import com.galrelix.tndplus.users.UsersFragment
import com.galrelix.tndplus.util.FragmentUtils
import com.mikepenz.materialdrawer.Drawer
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class HomeActivity : AppCompatActivity() {

    /**
     * Returning true marks the tapped bottom item as selected, while the fallthrough false for
     * unknown ids leaves the selection unchanged.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                val fm1 = DashboardFragment()
                FragmentUtils.replaceFragment(fm1, this, R.id.container, "frag", 250L)
                return@OnNavigationItemSelectedListener true
            }
            // Prepaid and DTH open the same RechargeFragment and differ only in the "type"
            // argument, 1 or 4.
            R.id.prepaid_recharge -> {
                val args = Bundle().apply { putInt("type", 1) }
                val fm1 = RechargeFragment().also { it.arguments = args }
                FragmentUtils.replaceFragment(fm1, this, R.id.container, "frag", 250L)
                return@OnNavigationItemSelectedListener true
            }
            R.id.dth_recharge -> {
                val args = Bundle().apply { putInt("type", 4) }
                val fm1 = RechargeFragment().also { it.arguments = args }
                FragmentUtils.replaceFragment(fm1, this, R.id.container, "frag", 250L)
                return@OnNavigationItemSelectedListener true
            }
            // The scanner is a separate activity rather than a fragment, yet true is still
            // returned, so the scan item shows as selected when the user comes back.
            R.id.scan -> {
                startActivity<QRScannerActivity>()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_history -> {
                val fm3 = RechargeHistoryFragment()
                FragmentUtils.replaceFragment(fm3, this, R.id.container, "frag", 250L)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    /**
     * Set on the first back press from RechargesFragment and cleared 2000 ms later, so a second
     * press inside that window finishes the activity.
     */
    private var backPressedOnce = false

    lateinit var toolbar: Toolbar

    lateinit var drawer: Drawer

    /**
     * Wraps the base context with Calligraphy so its font handling applies to views inflated by
     * this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        toolbar = findViewById(R.id.toolbar)
        // Must run before supportActionBar is read below, otherwise that property is null and the
        // apply block is skipped.
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp)
        }

        // A null user or balance leaves the label empty; otherwise the value is truncated, so a
        // balance of 125.75 shows as "125".
        toolbar.findViewById<TextView>(R.id.balance_top).text =
                Auth.store.user?.balance?.let { it.toFloat().toInt().toString() }

       // Later balance updates arrive as local broadcasts with action "balance"; the receiver is
       // removed again in onDestroy.
       LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, IntentFilter("balance"))

        // RechargesFragment is the starting screen, and onBackPressed checks for this class to
        // decide when the double-press exit applies.
        val fm = RechargesFragment()
        FragmentUtils.replaceFragment(fm, this, R.id.container, "frag", 250L)

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.apply { disableShiftMode(this) }

        // Must follow the toolbar assignment, because the drawer toggle built in setupDrawer takes
        // this.toolbar.
        setupDrawer()

        findViewById<BottomNavigationView>(R.id.navigation)
                .setOnNavigationItemSelectedListener(navigationListener)

        logVersionCodes()
    }

    /**
     * Uses reflection to switch off the shifting behaviour of the bottom bar's menu view through
     * its private "mShiftingMode" field. If that field is missing or cannot be accessed, the
     * exceptions are caught and the bar keeps its default behaviour.
     */
    @SuppressLint("RestrictedApi")
    fun disableShiftMode(view: BottomNavigationView) {
        // Assumes the first child of a BottomNavigationView is its BottomNavigationMenuView; any
        // other child type throws a ClassCastException outside the try block.
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShiftingMode(false)
                // set once again checked value, so view will be updated
                item.setChecked(item.itemData.isChecked)
            }

        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalAccessException) {
        }
    }

    /**
     * Receives the "balance" extra as a string and shows it as given, without the truncation
     * applied in onCreate. A missing extra blanks the label. The toolbar is assigned before
     * registration, so it is set by the time onReceive runs.
     */
    private val balanceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            toolbar.findViewById<TextView>(R.id.balance_top).text =
                    intent?.getStringExtra("balance")
        }
    }

    private fun setupDrawer() {
        drawer = drawer {
            primaryItem("Home") {
                // Runs once while the drawer is built and again on each click, setting the toolbar
                // title both times.
                supportActionBar?.let { it.title = "TndPlus" }
                // In each drawer item, returning false from onClick lets the drawer close itself
                // after the click.
                onClick { _ ->
                    FragmentUtils.replaceFragment(DashboardFragment(), this@HomeActivity, R.id.container, "frag", 250L)
                    supportActionBar?.let { it.title = "TndPlus" }
                    false
                }
            }
            expandableItem("Services") {
                // one entry per service of the logged-in account
                for (i in 0..Auth.store.services.length() - 1) {
                    val tmp = Auth.store.services.optJSONObject(i)
                    primaryItem(tmp.optString("service")) {
                        onClick { _ ->
                            val fragment = RechargeFragment()
                            // Each service's "id" becomes the RechargeFragment "type", the same
                            // key the prepaid and DTH bottom items set to fixed values.
                            fragment.arguments = bundleOf("type" to tmp.optInt("id"))
                            FragmentUtils.replaceFragment(fragment, this@HomeActivity, R.id.container, "frag", 250L)
                            false
                        }
                    }
                }
            }
            divider {}
            expandableItem("History") {
                primaryItem("Recharge") {
                    onClick { _ ->
                        FragmentUtils.replaceFragment(RechargeHistoryFragment(), this@HomeActivity, R.id.container, "frag", 250L)
                        false
                    }
                }
                primaryItem("Fund Received") {
                    onClick { _ ->
                        val fragment = FundHistoryFragment()
                        // Both fund history entries open FundHistoryFragment and differ only in
                        // the "url" path segment and the "transfer" flag.
                        fragment.arguments = bundleOf("url" to "received", "transfer" to false)
                        FragmentUtils.replaceFragment(fragment, this@HomeActivity, R.id.container, "frag", 250L)
                        false
                    }
                }
                primaryItem("Fund Transferred") {
                    onClick { _ ->
                        val fragment = FundHistoryFragment()
                        fragment.arguments = bundleOf("url" to "transfer", "transfer" to true)
                        FragmentUtils.replaceFragment(fragment, this@HomeActivity, R.id.container, "frag", 250L)
                        false
                    }
                }
            }
            divider {}
            primaryItem("Users") {
                onClick { _ ->
                    FragmentUtils.replaceFragment(UsersFragment(), this@HomeActivity, R.id.container, "user", 250L)
                    false
                }
            }
            divider {}
            primaryItem("Logout") {
                onClick { _ ->
                    Auth.store.clearUser()
                    startActivity<LoginActivity>()
                    finish()
                    false
                }
            }
            primaryItem("Exit") {
                onClick { _ ->
                    finish()
                    false
                }
            }
            divider {}
            footer {
                primaryItem("About Us?") {
                    icon = R.drawable.ic_supervisor_account_black_24dp
                    onClick { _ ->
                        com.zennorel.a.a_2.a.b(this@HomeActivity, "On Beta ..", 2000, true).show()
                        false
                    }
                }
            }
        }
        drawer.apply {
            // Links the toolbar's navigation icon to the drawer layout so tapping it opens and
            // closes the drawer; the two strings are the open and closed descriptions.
            setActionBarDrawerToggle(ActionBarDrawerToggle(
                    this@HomeActivity,
                    drawerLayout,
                    this@HomeActivity.toolbar,
                    R.string.drawer_open,
                    R.string.drawer_closed
            ))
        }
    }

    fun logVersionCodes() {
        // Runs on an Anko background thread and writes both values to the log with warning level
        // under the tags "PLAY" and "LOCAL".
        doAsync {
            val play: Int? = 0
            Log.w("PLAY", play.toString())
            val local = Auth.store.versionCode
            Log.w("LOCAL", local.toString())
            this@HomeActivity.runOnUiThread {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver)
    }

    /**
     * Public so code outside this activity can set or clear the double-press exit flag.
     */
    fun setBackPressedOnce(bool: Boolean){
        backPressedOnce = bool
    }

    override fun onBackPressed() {
        when {
            drawer.isDrawerOpen -> drawer.closeDrawer()

            // Compares the simple class name of the fragment currently in the container with
            // RechargesFragment, so the two-press exit applies only on that screen.
            supportFragmentManager.findFragmentById(R.id.container).javaClass.simpleName == RechargesFragment::class.java.simpleName -> {

                if (backPressedOnce) {
                    finish()
                }
                backPressedOnce = true
                Snackbar.make(findViewById<RelativeLayout>(R.id.root), "Please click BACK again to exit", Snackbar.LENGTH_SHORT).show()

                // For example, a press at 0 s shows the Snackbar, a press at 1.5 s finishes the
                // activity, and by 2.5 s the flag has been reset, so a press then only shows the
                // Snackbar again.
                Handler().postDelayed({ backPressedOnce = false }, 2000)
            }

            else -> super.onBackPressed()
        }
    }
}
