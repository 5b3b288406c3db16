/*
 * Computes SHA-256 digests and renders them as uppercase hexadecimal. The String overload encodes
 * with the platform default charset. The byte overload digests first and then converts. digest
 * returns null for null or empty input, or when the algorithm lookup fails, and toHex passes that
 * null on.
 */
package com.tortetix.liveaccountsdk.api;

import com.tortetix.http.ServicesLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexDigest {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static String sha256Hex(String input){
        return sha256Hex(input.getBytes());
    }

    public static String sha256Hex(byte[] input){
        String sha256 = toHex(sha256(input));
        return sha256;
    }
    public static byte[] sha256(byte[] input) {
        return digest(input, "SHA256");
    }

    private static byte[] digest(byte[] input, String algorithm) {
        byte[] digest = null;
        // Null or empty input skips hashing and returns null rather than the digest of zero bytes.
        if (input != null && input.length > 0 ) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(input);
                digest = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                // The failure is only logged, so callers get null instead of an exception.
                ServicesLog.e(e.getMessage());
            }
        }
        return digest;
    }

    public static String toHex(byte[] digest) {
        String hash = null;
        if (digest != null && digest.length > 0) {
            // Each byte yields two characters, so the array is twice the digest length.
            char[] chars = new char[digest.length << 1];
            int k = 0;
            for (int i = 0; i < digest.length; i++) {
                // The byte is promoted to an int, so masking with 0x0F after the shift keeps only
                // the high nibble, even for negative bytes; for example, byte 0x3C gives '3' here
                // and 'C' on the next line, and -1 (0xFF) gives 'F' twice.
                chars[k++] = HEX_DIGITS[(digest[i] >>> 4) & 0x0F];
                chars[k++] = HEX_DIGITS[digest[i] & 0x0F];
            }
            hash = new String(chars);
        }
        return hash;
    }
}
