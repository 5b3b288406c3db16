/*
 * An unchecked exception for the account SDK that carries only a message.
 */
package com.tortetix.liveaccountsdk;

public class AccountSdkException extends RuntimeException {

    public AccountSdkException(String message) {
        super(message);
    }

    /**
     * Always throws IllegalArgumentException rather than this class, so it never returns normally.
     */
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
