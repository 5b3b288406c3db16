/*
 * Callback for an operation's outcome: an error code and message, or success with an id string.
 */
package com.cs.glive.app.multiunion.common;

/**
 * 多人直播-listener
 */
public interface UnionListener {

    void onError(int errorCode, String errorMsg);

    void onSuccess(String uid);
}
