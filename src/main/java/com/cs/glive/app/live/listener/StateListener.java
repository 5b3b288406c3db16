/*
 * Callback receiving a named event together with its new boolean state.
 */
package com.cs.glive.app.live.listener;

public interface StateListener {
    void onStateChanged2(String event, boolean state);
}
