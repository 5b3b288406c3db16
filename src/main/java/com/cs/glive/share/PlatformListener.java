/*
 * Receives the outcome of a share: success, an error with its cause, or cancellation.
 */
package com.cs.glive.share;

public interface PlatformListener {

	void onSuccess(Platform platform);
	void onError(Platform platform, Throwable t);
	void onCancel(Platform platform);

}
