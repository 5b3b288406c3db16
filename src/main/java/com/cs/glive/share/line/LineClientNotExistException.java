/*
 * Unchecked error reported to the share listener when Line isn't installed.
 */
package com.cs.glive.share.line;

public class LineClientNotExistException extends RuntimeException {

}
