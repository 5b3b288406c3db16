package com.tortetix.http.security;

/**
 * Stand-in: the SDK's Base64, on java.util.Base64.
 */
public class Base64 {

    public static byte[] encodeBase64(byte[] data, boolean chunked, boolean urlSafe) {
        if (chunked) {
            return java.util.Base64.getMimeEncoder().encode(data);
        }
        return urlSafe ? java.util.Base64.getUrlEncoder().withoutPadding().encode(data)
                : java.util.Base64.getEncoder().encode(data);
    }

    public static String encodeBase64URLSafeString(byte[] data) {
        return new String(encodeBase64(data, false, true));
    }
}
