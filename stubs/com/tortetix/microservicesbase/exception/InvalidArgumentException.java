package com.tortetix.microservicesbase.exception;

/**
 * Stand-in: an error of the maker's micro-services SDK (no file of it in the first commit).
 */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
