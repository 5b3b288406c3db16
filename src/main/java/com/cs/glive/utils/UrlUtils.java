/*
 * Form-encodes text with URLEncoder, so spaces become "+"; an unknown charset name throws
 * UnsupportedEncodingException.
 */
package com.cs.glive.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Url parts.
 */
public class UrlUtils {

    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, charset);
    }
}
