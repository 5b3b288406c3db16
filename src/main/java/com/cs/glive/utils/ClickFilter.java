/*
 * Treats any call within 500 ms of the previous call, shared across all callers, as rapid, and
 * every call resets the timestamp.
 */
package com.cs.glive.utils;

/**
 * 防止快速多次点击
 *
 */
public class ClickFilter {

	private static long lastClickTime = 0;
	
	public static boolean isRapidClick() {
		long now = System.currentTimeMillis();
		if ( now - lastClickTime > 500 ) {
			lastClickTime = now;
			return false;
		}
		LogUtils.logVerbose("ClickFilter", "you click multiple");
		lastClickTime = now;
		return true;
	}
}
