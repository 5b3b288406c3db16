package com.tortetix.microservicesbase.exception;

/**
 * Stand-in: an error of the maker's micro-services SDK (no file of it in the first commit).
 */
public class MissingArgumentException extends Exception {
    public MissingArgumentException(String message) {
        super(message);
    }
}
