/*
 * Stand-in: Google Play billing (the pay SDK's billing core), which cannot be had here. See
 * BillingClient.
 */
package com.tortetix.gomopay.googlepay.core;

public class PayException extends Exception {
    private final int response;

    public PayException(int response, String message) {
        super(message);
        this.response = response;
    }

    public int getResponse() {
        return response;
    }
}
