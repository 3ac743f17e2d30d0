/*
 * Shows a paged list of fund transactions loaded from the server, with from and to date fields and
 * a filter button that reload it. onViewCreated reads the url and transfer arguments, wires the
 * date fields and the filter, and makes the first request. The fetchData reply handler updates
 * total and page, rebuilds the user spinner on a transfer-mode reset, and passes the rows to
 * appendTransactions. appendTransactions fills the transactions list, binds the RechargeAdapter
 * once, and attaches a FundHistoryLoadMoreCallback that asks for further pages through fetchData.
 * Views come from findCachedView, whose cache is cleared when the view is destroyed.
 */
package com.galrelix.tndplus.deposit.history;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import kotlin.jvm.internal.Intrinsics;

import com.a.b.e_2;
import com.a.f.g;
import com.zennorel.dialog.LoadingDialog;
import com.zennorel.dialog.MessageDialog;
import com.galrelix.tndplus.AppResources.Ids;
import com.galrelix.tndplus.R;
import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.auth.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FundHistoryFragment extends Fragment {
    /**
     * Lazily created map from view id to found view, filled by findCachedView and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Path segment put after fund/ in every request; set from the url argument and read through
     * getUrl, which throws while it is null.
     */
    public String url;
    /**
     * Set by fetchData before the request goes out, so the reply handlers can dismiss it through
     * getProgressDialog.
     */
    public Dialog progressDialog;
    private RechargeAdapter adapter;
    private boolean loaded;

    /**
     * Next page number to request; starts at 1 and is replaced from next_page_url in each
     * successful reply.
     */
    private int page = 1;
    /**
     * Row count reported by the server; load-more stops once the list holds this many rows.
     */
    private int total;
    /**
     * Compared with page in FundHistoryLoadMoreCallback: while it is 1, a further page is
     * requested only once page is 2 or higher.
     */
    private int lastPage = 1;

    /**
     * Rows given to the RecyclerView adapter; while a page is loading, the last entry is a
     * placeholder row.
     */
    private ArrayList<Transaction> transactions = new ArrayList<>();
    /**
     * Parallel to userNames: spinner position i maps to userIds.get(i), with an empty id at 0 for
     * the -USER- entry.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    private ArrayList<String> userNames = new ArrayList<>();
    /**
     * Read from the transfer argument; enables rebuilding the user spinner and is copied into
     * every Transaction.
     */
    private boolean transfer;

    // Default-argument bridge: when bit 4 of the mask is set, reset falls back to true
    public static void fetchData(FundHistoryFragment fundHistoryFragment, String url, String key, boolean reset, int mask, Object marker) {
        if ((mask & 4) != 0) {
            reset = true;
        }
        fundHistoryFragment.fetchData(url, key, reset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflates without attaching; the framework adds the returned view to container itself.
        return inflater.inflate(R.layout.fragment_fh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Without arguments url stays null, and building the first request below throws at the
        // uninitialized url check.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String string = arguments.getString("url");
            Intrinsics.checkExpressionValueIsNotNull(string, "it.getString(\"url\")");
            url = string;
            transfer = arguments.getBoolean("transfer");
        }
        RecyclerView recyclerView = (RecyclerView) findCachedView(Ids.fhistory_rv);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "fhistory_rv");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        EditText from = (EditText) findCachedView(Ids.from);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FundHistoryFragment fundHistoryFragment = FundHistoryFragment.this;
                EditText from = (EditText) FundHistoryFragment.this.findCachedView(Ids.from);
                Intrinsics.checkExpressionValueIsNotNull(from, "from");
                // Opens a picker on today's date whose choice replaces this field's text.
                fundHistoryFragment.showDatePicker(from);
            }
        });

        EditText to = (EditText) findCachedView(Ids.to);
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FundHistoryFragment fundHistoryFragment = FundHistoryFragment.this;
                EditText to = (EditText) FundHistoryFragment.this.findCachedView(Ids.to);
                Intrinsics.checkExpressionValueIsNotNull(to, "to");
                fundHistoryFragment.showDatePicker(to);
            }
        });

        ((Button) findCachedView(Ids.filter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FundHistoryFragment fundHistoryFragment = FundHistoryFragment.this;
                // Builds fund/<url>?from=<from text>&to=<to text>, sending whatever text the
                // fields hold, normally the day-month-year form written by DateSetListener.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("fund/");
                stringBuilder.append(FundHistoryFragment.this.getUrl());
                stringBuilder.append("?from=");
                EditText from = (EditText) FundHistoryFragment.this.findCachedView(Ids.from);
                Intrinsics.checkExpressionValueIsNotNull(from, "from");
                stringBuilder.append(String.valueOf(from.getText()));
                stringBuilder.append("&to=");
                EditText to = (EditText) FundHistoryFragment.this.findCachedView(Ids.to);
                Intrinsics.checkExpressionValueIsNotNull(to, "to");
                stringBuilder.append(to.getText());
                // Mask 4 forces reset to true, so a filter replaces the whole list and, in
                // transfer mode, rebuilds the user spinner.
                FundHistoryFragment.fetchData(fundHistoryFragment, stringBuilder.toString(), "rh", false, 4, null);
            }
        });

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("fund/");
        // The first load sends just fund/<url>, with no date or page query.
        String currentUrl = this.url;
        if (currentUrl == null) {
            Intrinsics.throwUninitializedPropertyAccessException("url");
        }
        stringBuilder.append(currentUrl);
        // Also runs with reset true through mask 4.
        fetchData(this, stringBuilder.toString(), "rh", false, 4, null);
    }

    public final void showDatePicker(EditText target) {
        Intrinsics.checkParameterIsNotNull(target, "target");
        // The picker opens on the current date taken from the device calendar.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(getActivity(), new DateSetListener(target), year, month, day).show();
    }

    public final void fetchData(String url, final String key, final boolean reset) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(key, "key");
        com.a.a_2.a();
        Context context = getContext();
        Dialog dialog;
        // A loading dialog is built only while the fragment has a context; without one, throwNpe
        // below throws a NullPointerException before any request is sent.
        if (context != null) {
            Intrinsics.checkExpressionValueIsNotNull(context, "it");
            dialog = new LoadingDialog(context).setCircleColor(ContextCompat.getColor(context, R.color.primary)).setTitle("Getting Data...").show();
        } else {
            dialog = null;
        }
        if (dialog == null) {
            Intrinsics.throwNpe();
        }
        // Stored before the request is sent so that both reply handlers can dismiss it.
        this.progressDialog = dialog;
        // The request URL is the fixed service base followed by the relative url passed in.
        com.a.b.a_2.a_3 requestBuilder = com.a.a_2.a(new StringBuilder().append("https://service.example/api/").append(url).toString());
        // When no user is stored, the token value passed is null.
        User user = Auth.store.getUser();
        com.a.b.a_2 request = requestBuilder.a("token", (user != null ? user.getToken() : null)).a(e_2.HIGH).a();
        // Both handlers dismiss the progress dialog; only the JSONObject handler changes any
        // state.
        request.a((g) new g() {
            @Override
            public void a(com.a.d.a_2 anError) {
                FundHistoryFragment.this.getProgressDialog().dismiss();
            }

            @Override
            public void a(JSONObject response) {
                Intrinsics.checkParameterIsNotNull(response, "response");
                FundHistoryFragment.this.getProgressDialog().dismiss();
                // The screen was left before the reply came: nothing to show it on
                if (FundHistoryFragment.this.getView() == null) return;
                // Drop the loading placeholder row added before a page request
                if (FundHistoryFragment.this.getTransactions().size() > 0) {
                    FundHistoryFragment.this.getTransactions().remove(FundHistoryFragment.this.getTransactions().size() - 1);
                    RechargeAdapter adapter = FundHistoryFragment.this.getAdapter();
                    if (adapter != null) {
                        // After the removal, size() equals the index the placeholder held: with 11
                        // rows and the placeholder at 10, size becomes 10 and position 10 is
                        // reported removed.
                        adapter.notifyItemRemoved(FundHistoryFragment.this.getTransactions().size());
                    }
                }

                // Replies for any key other than rh are ignored once the dialog is dismissed.
                if (key.equals("rh")) {
                    // A reply with an error field skips the list update and shows the warning
                    // dialog below.
                    if (!response.has("error")) {
                        // The user list is rebuilt only on a reset in transfer mode, so appended
                        // pages leave the spinner as it is.
                        if (reset && FundHistoryFragment.this.isTransfer()) {
                            FundHistoryFragment.this.setUserNames(new ArrayList<String>());
                            FundHistoryFragment.this.setUserIds(new ArrayList<String>());
                            // Index 0 is a -USER- entry with an empty id, which keeps names and
                            // ids aligned by position.
                            FundHistoryFragment.this.getUserNames().add("-USER-");
                            FundHistoryFragment.this.getUserIds().add("");
                            // Holds the last index, so an empty users array gives -1 and skips the
                            // loop; otherwise the loop runs from 0 through that index inclusive.
                            int length = response.optJSONArray("users").length() - 1;
                            if (length >= 0) {
                                int i = 0;
                                while (true) {
                                    JSONObject userObject = response.optJSONArray("users").optJSONObject(i);
                                    FundHistoryFragment.this.getUserNames().add(userObject.optString("name"));
                                    FundHistoryFragment.this.getUserIds().add(userObject.optString("id"));
                                    if (i == length) {
                                        break;
                                    }
                                    i++;
                                }
                            }
                            // The spinner shows -USER- followed by each name in reply order.
                            ArrayAdapter arrayAdapter = new ArrayAdapter(FundHistoryFragment.this.getContext(), android.R.layout.simple_spinner_item, FundHistoryFragment.this.getUserNames());
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            ((Spinner) FundHistoryFragment.this.findCachedView(Ids.user)).setAdapter(arrayAdapter);
                        }
                        // total is later checked against transactions.size() by the load-more
                        // callback.
                        FundHistoryFragment.this.setTotal(response.optJSONObject("transactions").optInt("total"));
                        String next_page = response.optJSONObject("transactions").optString("next_page_url", "");
                        // When next_page_url is JSON null, optString returns the text null and
                        // page keeps its previous value.
                        if (!Intrinsics.areEqual(next_page, "null")) {
                            FundHistoryFragment fundHistoryFragment = FundHistoryFragment.this;
                            // For a URL ending in page=3, the text after the last = is 3, so page
                            // becomes 3; text that is not a number makes parseInt throw.
                            Intrinsics.checkExpressionValueIsNotNull(next_page, "next_page");
                            // The page number is taken from the end of the next page URL, after its last '='
                            fundHistoryFragment.setPage(Integer.parseInt(next_page.substring(next_page.lastIndexOf('=') + 1)));
                        }
                        // Clearing comes after the placeholder removal and before appending, so a
                        // reset shows only this reply's rows.
                        if (reset) {
                            FundHistoryFragment.this.getTransactions().clear();
                        }
                        FundHistoryFragment fragment = FundHistoryFragment.this;
                        JSONArray data = response.optJSONObject("transactions").optJSONArray("data");
                        Intrinsics.checkExpressionValueIsNotNull(data, "response.optJSONObject(\"\u2026ns\").optJSONArray(\"data\")");
                        fragment.appendTransactions(data);
                        return;
                    }
                    Context context = FundHistoryFragment.this.getContext();
                    Dialog warningDialog;
                    if (context != null) {
                        Intrinsics.checkExpressionValueIsNotNull(context, "it");
                        // The warning's Ok button clears the stored user and starts LoginActivity.
                        MessageDialog builder = new MessageDialog(context).setCircleColor(ContextCompat.getColor(context, R.color.color_deep_orange)).setIcon(R.drawable.ic_warning).setTitle("Warning...!").setPositiveButton("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Auth.store.clearUser();
                                FundHistoryFragment fundHistoryFragment = FundHistoryFragment.this;
                                Context context = FundHistoryFragment.this.getContext();
                                fundHistoryFragment.startActivity(context != null ? new Intent(context, LoginActivity.class) : null);
                            }
                        });
                        // The server's message becomes the dialog body; an absent message shows as
                        // empty text.
                        String message = response.optString("message");
                        Intrinsics.checkExpressionValueIsNotNull(message, "response.optString(\"message\")");
                        warningDialog = builder.setMessage(message).show();
                    } else {
                        warningDialog = null;
                    }
                    // As with the loading dialog, a missing context ends in throwNpe.
                    if (warningDialog == null) {
                        Intrinsics.throwNpe();
                    }
                }

            }
        });

    }

    public final void setTransactions(ArrayList<Transaction> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "<set-?>");
        this.transactions = arrayList;
    }
    /**
     * Turns each JSON object in data into a Transaction appended to transactions, then binds or
     * refreshes the list and reattaches load-more.
     */
    public final void appendTransactions(JSONArray data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Same inclusive loop as for users: length is the last index, and an empty array goes
        // straight to the refresh.
        int length = data.length() - 1;
        if (length >= 0) {
            int i = 0;
            while (true) {
                JSONObject tmp = data.optJSONObject(i);

                ArrayList<Transaction> transactions = this.transactions;
                // optString returns an empty string for an absent key, so the non-null checks pass
                // for missing fields.
                String transactionId = tmp.optString("transaction_id");
                Intrinsics.checkExpressionValueIsNotNull(transactionId, "tmp.optString(\"transaction_id\")");
                String amount = tmp.optString("amount");
                Intrinsics.checkExpressionValueIsNotNull(amount, "tmp.optString(\"amount\")");
                String  previousBalance = tmp.optString("previous_balance");
                Intrinsics.checkExpressionValueIsNotNull(previousBalance, "tmp.optString(\"previous_balance\")");
                String afterBalance = tmp.optString("after_balance");
                Intrinsics.checkExpressionValueIsNotNull(afterBalance, "tmp.optString(\"after_balance\")");
                String status = tmp.optString("status");
                Intrinsics.checkExpressionValueIsNotNull(status, "tmp.optString(\"status\")");
                String createdAt = tmp.optString("created_at");
                Intrinsics.checkExpressionValueIsNotNull(createdAt, "tmp.optString(\"created_at\")");
                String description = tmp.optString("description");
                Intrinsics.checkExpressionValueIsNotNull(description, "tmp.optString(\"description\")");
                String receivedFrom = tmp.optString("received_from");
                Intrinsics.checkExpressionValueIsNotNull(receivedFrom, "tmp.optString(\"received_from\")");
                String user = tmp.optString("user");
                Intrinsics.checkExpressionValueIsNotNull(user, "tmp.optString(\"user\")");
                // Each row records whether the list is in transfer mode.
                boolean transfer = this.transfer;
                transactions.add(new Transaction(transactionId, amount, previousBalance, afterBalance, status, createdAt, description, receivedFrom, user, transfer));
                if (i == length) {
                    break;
                }
                i++;
            }
        }
        RecyclerView recyclerView = (RecyclerView) findCachedView(Ids.fhistory_rv);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "fhistory_rv");
        ArrayList<Transaction> items = this.transactions;
        // One adapter for the list: later pages and a filter change its rows in place
        if (recyclerView.getAdapter() == null) {
            this.adapter = new RechargeAdapter(recyclerView, items);
            RecyclerView recyclerView2 = (RecyclerView) findCachedView(Ids.fhistory_rv);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "fhistory_rv");
            recyclerView2.setAdapter(this.adapter);
        }
        RechargeAdapter rechargeAdapter = this.adapter;
        if (rechargeAdapter != null) {
            // A full refresh is used because a page can add many rows and a reset can replace all
            // of them.
            rechargeAdapter.notifyDataSetChanged();
        }
        rechargeAdapter = this.adapter;
        if (rechargeAdapter != null) {
            rechargeAdapter.finishLoading();
        }
        // Runs after every reply, so the load-more callback is bound again to the current adapter.
        attachLoadMoreListener();
    }

    public final RechargeAdapter getAdapter() {
        return this.adapter;
    }

    public final ArrayList<Transaction> getTransactions() {
        return this.transactions;
    }

    public final ArrayList<String> getUserIds() {
        return this.userIds;
    }

    public final ArrayList<String> getUserNames() {
        return this.userNames;
    }

    public final boolean isTransfer() {
        return this.transfer;
    }

    /**
     * Throws UninitializedPropertyAccessException while url is unset, so the trailing return null
     * is never reached.
     */
    public final String getUrl() {
        String currentUrl = this.url;
        if (currentUrl != null) {
            return currentUrl;
        }
        Intrinsics.throwUninitializedPropertyAccessException("url");
        return null;
    }


    /**
     * Does nothing until the first reply has created the adapter.
     */
    public final void attachLoadMoreListener() {
        RechargeAdapter rechargeAdapter = this.adapter;
        if (rechargeAdapter != null) {
            rechargeAdapter.setOnLoadMoreListener(new FundHistoryLoadMoreCallback(rechargeAdapter, this));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache holds views of the destroyed hierarchy; clearing it makes findCachedView look
        // them up afresh in the next view.
        clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Throws while fetchData has not yet set a dialog.
     */
    public final Dialog getProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
        }
        return dialog;
    }

    public final void setUserIds(ArrayList<String> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "<set-?>");
        this.userIds = arrayList;
    }

    public final int getTotal() {
        return this.total;
    }

    public final void setUserNames(ArrayList<String> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "<set-?>");
        this.userNames = arrayList;
    }

    public final int getPage() {
        return this.page;
    }

    public final void setTotal(int i) {
        this.total = i;
    }

    public final int getLastPage() {
        return this.lastPage;
    }

    public final void setPage(int i) {
        this.page = i;
    }

    /**
     * Returns the view with id i, caching it per id; when getView() is null and the id is not
     * cached, it returns null and caches nothing. A cached null counts as a miss, so that id is
     * looked up again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View v = getView();
            if (v == null) {
                return null;
            }
            view = v.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
