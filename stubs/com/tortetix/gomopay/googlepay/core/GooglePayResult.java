/*
 * Stand-in: Google Play billing (the pay SDK's billing core), which cannot be had here. See
 * BillingClient.
 */
package com.tortetix.gomopay.googlepay.core;

/** The result of a billing step: a response number (0 is success) and an error code name. */
public class GooglePayResult {
    private final int response;
    private final String errorCode;
    private final String message;

    public GooglePayResult(int response, String errorCode, String message) {
        this.response = response;
        this.errorCode = errorCode;
        this.message = message;
    }

    public GooglePayResult(int response, String errorCode) {
        this(response, errorCode, errorCode);
    }

    public int getResponse() {
        return response;
    }

    public int getCode() {
        return response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** The error code name, which the app's pay error handling switches on. */
    public String getMessage() {
        return errorCode;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return response + " " + errorCode + ": " + message;
    }
}
