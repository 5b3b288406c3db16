/*
 * Turns repeated errors of one type into retries for a fixed window, then into confirmations. The
 * first handleError starts the clock, and calls within timeoutMillis ask the callback to retry.
 * Later calls confirm the error until resetTimer opens a new window.
 */
package com.cs.glive.manager;

import com.cs.glive.utils.LogUtils;

/**
 * 直播过程中处理特殊情况的Controller，实现了一种时间窗口差错恢复机制
 */

public class LiveErrorController {

    // 处理开始时间
    private long startTime = 0L;

    // 超时时间
    private long timeoutMillis = 60000L;

    private ErrorCallback callback;

    // 错误类型
    private int errorType = -1;

    public LiveErrorController(ErrorCallback callback, int errorType) {
        this.callback = callback;
        this.errorType = errorType;
    }

    // 重置计时器
    public void resetTimer() {
        startTime = 0L;
    }

    // 设置超时时间
    public void setTimeout(long timeout) {
        timeoutMillis = timeout;
    }

    /**
     * With the 60000 ms default, errors at 0 s and 30 s each trigger onRetry, and one at 61 s
     * triggers onErrorConfirmed, as does every later call until resetTimer. A startTime of 0 marks
     * the window as not started.
     */
    public void handleError() {

        LogUtils.logDebug("LiveErrorController", "Begin To Handle Error!!! errorType" + errorType);

        // 如果前置timer未启动，则启动计时
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // 没超时，尝试恢复
        if (System.currentTimeMillis() - startTime <= timeoutMillis) {
            if(callback != null) {
                callback.onRetry(errorType);
                LogUtils.logDebug("LiveErrorController", "Not Out Of Time. Retry!");
            }
        }
        // 超时，认为在指定时间前无法恢复，需要上层代码进行处理
        else {
            if (callback != null) {
                callback.onErrorConfirmed(errorType);
                LogUtils.logDebug("LiveErrorController", "Out Of Time. Confirm Error!");
            }
        }
    }

    // 重新设置回调
    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    public interface ErrorCallback {
        // 上(失败了)层需要重试这个操作
        void onRetry(int errorType);
        // 超时后确认错误
        void onErrorConfirmed(int errorType);
    }
}
