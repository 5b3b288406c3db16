/*
 * Callback contract for reporting join and connect failures with code and message.
 */
package com.cs.glive.app.multiunion.common;

/**
 * 多人直播-listener
 */
public interface UnionErrorListener {

    void onJoinError(int errorCode, String errorMsg);

    void onConnectError(int errorCode, String errorMsg);
}
