/*
 * Direction filter whose ALL value maps to an empty type string.
 */
package com.tortetix.transaction;

public enum TranDirectionType {
    INCOME("INCOME"),
    EXPENSE("EXPENSE"),
    ALL("");

    private String type;

    TranDirectionType(String s) {
        this.type = s;
    }

    public String getType() {
        return type;
    }
}
