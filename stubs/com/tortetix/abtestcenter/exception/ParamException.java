package com.tortetix.abtestcenter.exception;

/**
 * Stand-in: the A/B test SDK's error for a request built without a required value.
 */
public class ParamException extends Exception {

    public ParamException(String message) {
        super(message);
    }
}
