/*
 * Holds one offer's two description lines, whole-number amount and validity text, all set once in
 * the constructor and read back through getters.
 */
package com.galrelix.tndplus.offers;

public final class Offer {
    private String desc1, desc2;
    private int amount;
    private String validity;
    private int extra;

    public Offer(String desc1, String desc2, int amount, String validity, int extra) {
        this.desc1 = desc1;
        this.desc2 = desc2;
        // The amount is an int; OfferAdapter turns it into text both for display and for the click
        // broadcast.
        this.amount = amount;
        this.validity = validity;
        this.extra = extra;
    }


    public final String getDesc1() {
        return this.desc1;
    }

    public final String getDesc2() {
        return this.desc2;
    }

    public final int getAmount() {
        return this.amount;
    }

    public final String getValidity() {
        return this.validity;
    }
}
