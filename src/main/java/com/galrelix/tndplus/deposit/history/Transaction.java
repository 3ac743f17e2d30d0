package com.galrelix.tndplus.deposit.history;

import c.d.b.f_2;

public final class Transaction {
    private final String amount;

    private final String afterBalance;

    private final String createdAt;

    private final String description;

    private final String previousBalance;

    private final String receivedFrom;

    private final String status;

    private final String user;

    private final String transactionId;

    private final boolean transfer;

    public Transaction(String txn, String amount, String userPrev, String userAfter, String status, String date, String desc, String receivedFrom, String user, boolean transfer) {
        f_2.b(txn, "txn");
        f_2.b(amount, "amount");
        f_2.b(userPrev, "user_prev");
        f_2.b(userAfter, "user_after");
        f_2.b(status, "status");
        f_2.b (date, "date");
        f_2.b(desc, "desc");
        f_2.b(receivedFrom, "received_from");
        f_2.b (user, "user");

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
