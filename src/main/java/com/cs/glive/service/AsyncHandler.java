/*
 * Runs posted Runnables one at a time on a single shared background HandlerThread.
 */
package com.cs.glive.service;

import android.os.Handler;
import android.os.HandlerThread;

public final class AsyncHandler {
	private static final HandlerThread thread = new HandlerThread("AsyncHandler");
	static {
		thread.start();
	}
	/**
	 * Must follow the static block: getLooper needs the thread already started.
	 */
	private static final Handler handler = new Handler(thread.getLooper());
	public static void execute(Runnable runnable) {
		handler.post(runnable);
	}
}
