/*
 * Unchecked error reported to the share listener when Instagram isn't installed.
 */
package com.cs.glive.share.ins;

public class InsClientNotExistException extends RuntimeException {

}
