/*
 * Throws IllegalArgumentException with a String.format message built from the arguments.
 */
package com.tortetix.gomopay;

public class GomoPaySdkException extends Exception {
  public static void illegalArgument(String format, Object... args) {
    throw new IllegalArgumentException(String.format(format, args));
  }
}
