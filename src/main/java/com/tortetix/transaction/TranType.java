/*
 * Transaction kinds, each carrying its type string; ALL maps to an empty string rather than to a
 * kind.
 */
package com.tortetix.transaction;

public enum TranType {
    CONSUMPTION("CONSUMPTION"),
    EXCHANGE("EXCHANGE"),
    TRANSFORMATION("TRANSFORMATION"),
    WITHDRAW("WITHDRAW"),
    ALL("");

    private String type;

    TranType(String s) {
        this.type = s;
    }

    public String getType() {
        return this.type;
    }
}
