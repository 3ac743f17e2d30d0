/*
 * Handles the list's load-more event for FundHistoryFragment: while rows remain, it appends a
 * placeholder row and requests the next page with the current date filter, otherwise it shows a
 * toast.
 */
package com.galrelix.tndplus.deposit.history;

import android.widget.EditText;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.galrelix.tndplus.AppResources;
import com.galrelix.tndplus.recharge.LoadMoreCallback;

public final class FundHistoryLoadMoreCallback implements LoadMoreCallback {

    final FundHistoryFragment fragment;
    final RechargeAdapter adapter;

    FundHistoryLoadMoreCallback(RechargeAdapter rechargeAdapter, FundHistoryFragment fundHistoryFragment) {
        this.adapter = rechargeAdapter;
        this.fragment = fundHistoryFragment;
    }

    @Override
    public void onLoadMore() {
        // Both must hold: fewer rows than the reported total, and page above lastPage; with 25 of
        // 40 rows loaded and page 2 against a lastPage of 1, the next page is requested.
        if (this.fragment.getTransactions().size() < this.fragment.getTotal() && this.fragment.getLastPage() < this.fragment.getPage()) {
            // Placeholder row shown while the next page is loading
            this.fragment.getTransactions().add(new Transaction("1.0", "", "", "", "", "", "", "", "", this.fragment.isTransfer()));
            // Its position is the new last index, and the fragment removes it again when the reply
            // arrives.
            this.adapter.notifyItemInserted(this.fragment.getTransactions().size() - 1);
            FundHistoryFragment fundHistoryFragment = this.fragment;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("fund/");
            stringBuilder.append(this.fragment.getUrl());
            stringBuilder.append("?from=");
            EditText from = (EditText) this.fragment.findCachedView(AppResources.Ids.from);
            Intrinsics.checkExpressionValueIsNotNull(from, "from");
            stringBuilder.append(String.valueOf(from.getText()));
            stringBuilder.append("&to=");
            EditText to = (EditText) this.fragment.findCachedView(AppResources.Ids.to);
            Intrinsics.checkExpressionValueIsNotNull(to, "to");
            stringBuilder.append(to.getText());
            stringBuilder.append("&page=");
            stringBuilder.append(this.fragment.getPage());
            // reset is false, so the reply's rows are appended after the existing ones and the
            // user spinner is left alone.
            fundHistoryFragment.fetchData(stringBuilder.toString(), "rh", false);
            return;
        }
        Toast.makeText(this.fragment.getContext(), "Loading data completed", Toast.LENGTH_SHORT).show();
    }
}
