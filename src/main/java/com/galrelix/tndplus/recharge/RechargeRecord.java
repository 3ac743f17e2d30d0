/*
 * Holds one recharge from the history as eleven immutable strings. The constructor sets each of
 * them once, and there are only getters. No value is parsed or checked, so amounts, balances and
 * dates stay in whatever text form they were given.
 */
package com.galrelix.tndplus.recharge;

/**
 * One recharge of the history; a record whose number is "1.0" is the loading row
 */
public final class RechargeRecord {
    private final String transactionId;

    private final String number;

    private final String amount;

    private final String operator;

    private final String service;

    /**
     * This is separate from transactionId, and the two may differ.
     */
    private final String operatorTransactionId;

    /**
     * The balance before the recharge is stored as text, and no arithmetic with userAfterBalance
     * happens here.
     */
    private final String userPreviousBalance;

    private final String userAfterBalance;

    private final String status;

    private final String createdAt;

    private final String user;

    /**
     * Every parameter is a String, so swapped arguments compile without complaint. The order must
     * match the fields: for example, the tenth argument becomes createdAt and the eleventh becomes
     * user.
     */
    public RechargeRecord(String txn, String number, String amount, String operator, String service, String operatorTxn, String userPrev, String userAfter, String status, String date, String user) {
        this.transactionId = txn;
        this.number = number;
        this.amount = amount;
        this.operator = operator;
        this.service = service;
        this.operatorTransactionId = operatorTxn;
        this.userPreviousBalance = userPrev;
        this.userAfterBalance = userAfter;
        this.status = status;
        this.createdAt = date;
        this.user = user;
    }

    public final String getTransactionId() {
        return this.transactionId;
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getOperator() {
        return this.operator;
    }

    public final String getService() {
        return this.service;
    }

    public final String getOperatorTransactionId() {
        return this.operatorTransactionId;
    }

    public final String getUserPreviousBalance() {
        return this.userPreviousBalance;
    }

    public final String getUserAfterBalance() {
        return this.userAfterBalance;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getUser() {
        return this.user;
    }
}
