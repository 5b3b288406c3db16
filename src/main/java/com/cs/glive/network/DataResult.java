/*
 * Lists the outcome kinds a data request reports, from success to failure.
 */
package com.cs.glive.network;

public enum DataResult {
    SUCCESS,
    NETWORK_ERROR,
    /**
     * 当前状态无数据
     */
    NO_DATA,
    /**
     * 当前状态无变化，无更多数据
     */
    NO_CHANGE,
    /**
     * 请求失败
     */
    FAIL,
    ;
}
