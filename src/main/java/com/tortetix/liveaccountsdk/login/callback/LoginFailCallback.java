/*
 * Callback for login failures, reporting a code with its exception, and banner failures.
 */
package com.tortetix.liveaccountsdk.login.callback;

public interface LoginFailCallback {

	void onError(int code, Exception e);
	void onBannersFailed();
}
