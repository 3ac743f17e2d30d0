/*
 * Pairs an operator's display name with its code, both set once in the constructor and only read
 * afterwards.
 */
package com.galrelix.tndplus.payment;

public final class Operator {
    private String name, code;

    public Operator(String name, String code) {
        this.name = name;
        this.code = code;
    }


    public final String getName() {
        return this.name;
    }

    public final String getCode() {
        return this.code;
    }
}
