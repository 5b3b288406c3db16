/*
 * Unchecked error reported to the share listener when Twitter isn't installed.
 */
package com.cs.glive.share.twitter;

public class TwitterClientNotExistException extends RuntimeException {

}
