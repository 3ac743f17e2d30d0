/*
 * Immutable value for one fund history row, built by FundHistoryFragment from each JSON entry and
 * also used as a loading placeholder. Every string argument is checked for null, so a row always
 * holds non-null text.
 */
package com.galrelix.tndplus.deposit.history;

import kotlin.jvm.internal.Intrinsics;

public final class Transaction {
    /**
     * Kept as the received text; no number parsing happens here.
     */
    private final String amount;

    private final String afterBalance;

    private final String createdAt;

    private final String description;

    private final String previousBalance;

    private final String receivedFrom;

    private final String status;

    private final String user;

    private final String transactionId;

    /**
     * True when the row came from a transfer-mode list; copied from the fragment for each row.
     */
    private final boolean transfer;

    /**
     * Arguments come in the order transaction id, amount, previous balance, after balance, status,
     * created date, description, received from, user, transfer; the parameter names differ from
     * the fields, and the labels in the null checks are what a failing check reports.
     */
    public Transaction(String txn, String amount, String userPrev, String userAfter, String status, String date, String desc, String receivedFrom, String user, boolean transfer) {
        Intrinsics.checkParameterIsNotNull(txn, "txn");
        Intrinsics.checkParameterIsNotNull(amount, "amount");
        Intrinsics.checkParameterIsNotNull(userPrev, "user_prev");
        Intrinsics.checkParameterIsNotNull(userAfter, "user_after");
        Intrinsics.checkParameterIsNotNull(status, "status");
        Intrinsics.checkParameterIsNotNull(date, "date");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        Intrinsics.checkParameterIsNotNull(receivedFrom, "received_from");
        Intrinsics.checkParameterIsNotNull(user, "user");

        this.transactionId = txn;
        this.amount = amount;
        this.previousBalance = userPrev;
        this.afterBalance = userAfter;
        this.status = status;
        this.createdAt = date;
        this.description = desc;
        this.receivedFrom = receivedFrom;
        this.user = user;
        this.transfer = transfer;
    }

    public final String getTransactionId() {
        return this.transactionId;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getPreviousBalance() {
        return this.previousBalance;
    }

    public final String getAfterBalance() {
        return this.afterBalance;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getReceivedFrom() {
        return this.receivedFrom;
    }

    public final boolean isTransfer() {
        return this.transfer;
    }

}
