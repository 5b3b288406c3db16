/*
 * Stand-in: Tencent COS (object storage) regions, which no registry serves.
 */
package com.tencent.cos.xml.common;

public enum Region {
    AP_Singapore("ap-singapore");

    private final String region;

    Region(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
