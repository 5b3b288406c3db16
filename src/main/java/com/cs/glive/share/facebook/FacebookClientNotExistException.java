/*
 * Unchecked error reported to the share listener when Facebook isn't installed.
 */
package com.cs.glive.share.facebook;

public class FacebookClientNotExistException extends RuntimeException {

}
