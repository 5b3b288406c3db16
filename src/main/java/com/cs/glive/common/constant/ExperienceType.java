/*
 * Lists four experience types; each carries a string identical to its constant name, which
 * getType() returns.
 */
package com.cs.glive.common.constant;

public enum ExperienceType {

    OPEN_LIVE_ROOM("OPEN_LIVE_ROOM"),
    VIEW_LIVING("VIEW_LIVING"),
    SHARE("SHARE"),
    SIGNIN("SIGNIN");

    private String type;

    ExperienceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
