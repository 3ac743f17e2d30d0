/*
 * Builds the dashboard screen from the saved user and from the JSON reply to the "dashboard"
 * endpoint. On view creation and on each swipe-to-refresh, loadDashboard sends the request with
 * the stored user's token. A reply without an error fills the totals, counts and news marquee,
 * then stores the user and the operator, circle, service and privilege lists in Auth.store, which
 * other screens read back. An error reply clears the stored user and opens the login screen after
 * a dialog. Views are looked up through a per-view cache that is emptied when the view is
 * destroyed.
 */
package com.galrelix.tndplus.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.b.e_2;
import com.a.f.g;
import com.zennorel.dialog.MessageDialog;
import com.galrelix.tndplus.AppResources.Ids;
import com.galrelix.tndplus.R;
import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.auth.model.User;
import com.galrelix.tndplus.util.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dashboard Fragment
 *
 * Displays balance, dashboard totals and news,
 * and stores Services, Circles, Prepaid, Postpaid,
 * DTH operators and Privileges received from the server
 */
public final class DashboardFragment extends Fragment {

    /**
     * Initialize View
     *
     * @param inflater           Get Current Inflater
     * @param container          View Group
     * @param savedInstanceState Save Instance State
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * After View Is Created
     *
     * @param view               View
     * @param savedInstanceState Save Instance State Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The refresh listener is attached before the first load, so a pull during that load
        // starts a second request with the same endpoint and key.
        super.onViewCreated(view, savedInstanceState);
        /*
         * Set onRefreshListener
         */
        ((SwipeRefreshLayout) findCachedView(Ids.swipe)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Each refresh uses the same endpoint and key and empty parameter lists, so it
                // only ever repeats the initial load.
                loadDashboard("dashboard", "dash", new ArrayList<String>(), new ArrayList<String>());
            }
        });
        /*
         * Check For User
         */
        User user = Auth.store.getUser();
        if (user != null) {
            /* Display User Balance */
            final TextView balance = (TextView) findCachedView(Ids.balance);
            // The stored balance string is parsed as a float and cast to int, which truncates
            // toward zero: "152.75" shows as 152 and "-3.9" as -3.
            balance.setText(String.valueOf((int) Float.parseFloat(user.getBalance())));
        }
        /* Send Broadcast */
        sendBalanceBroadcast();
        /* Start Marquee */
        TextView marquee = (TextView) findCachedView(Ids.marquee);
        // A TextView marquee only scrolls while the view is selected, so this starts the scrolling
        // for whatever text the layout already holds.
        marquee.setSelected(true);

        /* Load Dashboard */
        loadDashboard("dashboard", "dash", new ArrayList<String>(), new ArrayList<String>());
    }

    /**
     * Load Dashboard From Server
     *
     * @param url    Api Endpoint
     * @param key    Current Key
     * @param names  Request Parameter Names
     * @param params Request Parameter Values
     */
    public final void loadDashboard(String url, final String key, ArrayList<String> names, ArrayList<String> params) {
        com.a.a_2.a();
        // The endpoint name is appended to the fixed base, so "dashboard" addresses the dashboard
        // API. The token comes from the stored user, or is null when no user is saved.
        com.a.a_2.b("https://recharge.example/api/" + url)
                .a(RequestParams.INSTANCE.buildParams(names, params))
                .a("token", Auth.store.getUser() != null ? Auth.store.getUser().getToken() : null)
                .a(e_2.HIGH)
                .a()
                .a(new g() {
                    @Override
                    public void a(final JSONObject response) {
                        /* Stop Swipe Refresh Layout Loading */
                        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) findCachedView(Ids.swipe);
                        // The reply can arrive after the view is destroyed, when findCachedView
                        // returns null, so the spinner is only stopped if the layout still exists.
                        if (refresh != null)
                            refresh.setRefreshing(false);
                        /* Check For Key */
                        switch (key) {
                            // Only the "dash" key is handled; any other key just stops the refresh
                            // spinner.
                            case "dash":
                                /* Check If Response Has No Error */
                                if (!response.optBoolean("error", true)) {
                                    /* Only While The View Is There */
                                    if (getView() != null) {
                                        /* Add News */
                                        showNews(response.optJSONArray("news"));
                                        /* Add Balance */
                                        final TextView success = (TextView) findCachedView(Ids.success);
                                        // Each total is truncated to whole rupees the same way as
                                        // the balance, so a "success" of "1250.60" shows as "Rs
                                        // 1250".
                                        success.setText("Rs " + String.valueOf((int) Float.parseFloat(response.optString("success"))));
                                        final TextView pending = (TextView) findCachedView(Ids.pending);
                                        pending.setText("Rs " + String.valueOf((int) Float.parseFloat(response.optString("pending"))));
                                        final TextView failure = (TextView) findCachedView(Ids.failure);
                                        failure.setText("Rs " + String.valueOf((int) Float.parseFloat(response.optString("failure"))));
                                        final TextView refunded = (TextView) findCachedView(Ids.refunded);
                                        refunded.setText("Rs " + String.valueOf((int) Float.parseFloat(response.optString("refunded"))));
                                        /* Add Counts */
                                        final TextView pendingCount = (TextView) findCachedView(Ids.pending_count);
                                        // Counts are shown as sent. A missing field gives
                                        // optString's empty string, so the label reads "pending *
                                        // ".
                                        pendingCount.setText("pending * " + response.optString("pending_count"));
                                        final TextView successCount = (TextView) findCachedView(Ids.success_count);
                                        successCount.setText("success * " + response.optString("success_count"));
                                        final TextView failureCount = (TextView) findCachedView(Ids.failure_count);
                                        failureCount.setText("failure * " + response.optString("failure_count"));
                                        final TextView refundedCount = (TextView) findCachedView(Ids.refunded_count);
                                        refundedCount.setText("refunded * " + response.optString("refunded_count"));
                                    }
                                    /* Save User */
                                    Auth.store.saveUser(response.optJSONObject("user").toString());
                                    /* Get Current User */
                                    User user = Auth.store.getUser();
                                    // The balance view is refreshed only while the view exists,
                                    // but the broadcast below is still sent so listeners outside
                                    // this fragment get the new balance.
                                    if (user != null && getView() != null) {
                                        TextView balance = (TextView) findCachedView(Ids.balance);
                                        balance.setText(String.valueOf((int) Float.parseFloat(user.getBalance())));
                                    }
                                    /* Send Broadcast */
                                    sendBalanceBroadcast();
                                    /* Save json object keys */
                                    Auth.store.savePrepaidOperators(response.optJSONArray("prepaid").toString());
                                    // Each list overwrites its own preference file, and the
                                    // Auth.store getters return an empty JSONArray when a file is
                                    // missing or empty.
                                    Auth.store.savePostpaidOperators(response.optJSONArray("postpaid").toString());
                                    Auth.store.saveDthOperators(response.optJSONArray("dth").toString());
                                    Auth.store.saveCircles(response.optJSONArray("circle").toString());
                                    Auth.store.saveServices(response.optJSONArray("service").toString());
                                    Auth.store.savePrivileges(response.optJSONArray("privilege").toString());
                                } else {
                                    /* Show Warning Dialog */
                                    Context context = getContext();
                                    // Without an attached context no dialog is shown, and the
                                    // stored user is kept.
                                    if (context != null) {
                                        new MessageDialog(context)
                                                .setCircleColor(ContextCompat.getColor(context, R.color.color_deep_orange))
                                                .setIcon(R.drawable.ic_warning)
                                                .setTitle("Warning...!")
                                                .setPositiveButton("Ok", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        /* Logout */
                                                        Auth.store.clearUser();
                                                        /* Show Login Screen */
                                                        Context context = getContext();
                                                        // clearUser removes the saved user, so isLoggedIn is
                                                        // false from here on and the login screen starts
                                                        // with no user.
                                                        DashboardFragment.this.startActivity(context != null ? new Intent(context, LoginActivity.class) : null);
                                                    }
                                                })
                                                .setMessage(response.optString("message"))
                                                .show();
                                    }
                                }
                        }
                    }

                    /**
                     * On Request Error
                     *
                     * @param error Request Error
                     */
                    @Override
                    public void a(com.a.d.a_2 error) {
                        /* Stop Swipe Refresh Layout Loading */
                        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) findCachedView(Ids.swipe);
                        // On a request error only the spinner is stopped; stored data and shown
                        // values stay as they were.
                        if (refresh != null)
                            refresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Display News Slider
     *
     * @param news JSONArray News
     */
    public final void showNews(@NonNull JSONArray news) {
        // An empty array leaves this empty, so the marquee is cleared.
        String detail = "";
        // Runs from index 0 through length minus 1 inclusive, appending each item's "news" text in
        // array order.
        for (int i = 0, d = news.length() - 1; i <= d; i++) {
            if (i == 1) {
                if (i == news.length() - 1) {
                    detail = detail + news.optJSONObject(i).optString("news") + "\t|\t";
                } else {
                    detail = detail + news.optJSONObject(i).optString("news");
                }
            } else {
                detail = detail + news.optJSONObject(i).optString("news");
            }
        }
        // The marquee is reselected after the text changes so the new text starts scrolling.
        TextView marquee = (TextView) findCachedView(Ids.marquee);
        marquee.setText(detail);
        marquee.setSelected(true);
    }

    /**
     * Send Broadcast
     */
    public final void sendBalanceBroadcast() {
        // Sent under the action "balance" with the balance truncated to an integer string, or a
        // null extra when no user or balance is stored.
        Intent intent = new Intent("balance");
        User user = Auth.store.getUser();
        String balance = user != null ? user.getBalance() : null;
        /* put balance */
        intent.putExtra("balance", balance != null ? String.valueOf((int) Float.parseFloat(balance)) : null);
        /* Get Context */
        Context context = getContext();
        // Only sent while the fragment has a context; a detached fragment skips the broadcast
        // silently.
        if (context != null)
            /* send broadcast */
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clear Cached Views
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is torn down, so a recreated view never gets views
        // from the old layout.
        clearViewCache();
    }

    /**
     * Raw map from boxed view id to the View found for it, built lazily by findCachedView.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null)
            viewCache.clear();
    }

    /**
     * Find a view by id, remembering the result
     *
     * @param viewId View Id
     * @return View or null when there is no view yet
     */
    public View findCachedView(int viewId) {
        if (viewCache == null)
            viewCache = new HashMap();
        // The int id is boxed to an Integer key. A lookup that found no view stores null, so that
        // id is searched again on the next call.
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View cachedView = getView();
            // Before onCreateView returns or after onDestroyView, there is no root view, so null
            // is returned and nothing is cached.
            if (cachedView == null) return null;
            view = cachedView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

}
