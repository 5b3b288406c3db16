/*
 * Unchecked error reported to the share listener when WhatsApp isn't installed.
 */
package com.cs.glive.share.whatsapp;

public class WhatsAppClientNotExistException extends RuntimeException {

}
