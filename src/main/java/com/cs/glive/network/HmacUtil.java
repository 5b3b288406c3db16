/*
 * Computes HMAC-SHA256 digests over byte arrays or UTF-8 encoded strings. Each call to createMac
 * builds and initialises a fresh Mac from an algorithm name and key. The checked exceptions from
 * that setup, and an IllegalStateException from doFinal, are rethrown as IllegalArgumentException.
 */
package com.cs.glive.network;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

    public static byte[] computeHmac(final byte[] key, byte[] valueToDigest) {
        try {
            Mac digester = createHmacSha256(key);
            // doFinal digests the whole input in one step, on a Mac made just for this call.
            return digester.doFinal(valueToDigest);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Mac createHmacSha256(byte[] key) {
        return createMac(HmacAlgorithms.HMAC_SHA_256,
                key);
    }

    public static Mac createMac(HmacAlgorithms hmacAlgorithms,
                                byte[] key) {
        // The enum's toString yields the algorithm name that Mac.getInstance expects.
        return createMac(hmacAlgorithms.toString(), key);
    }

    public static Mac createMac(String hmacAlgorithmName,
                                byte[] key) {
        // A null key is rejected before any key spec is built; this includes a null secret string
        // passed to computeHmacOfStrings.
        if ( key == null ) {
            throw new IllegalArgumentException("Null key");
        }

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, hmacAlgorithmName);
            Mac mac = Mac.getInstance(hmacAlgorithmName);
            mac.init(keySpec);
            return mac;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] computeHmacOfStrings(String secretKey,
                                              String valueToDigest) {
        return computeHmac(toUtf8Bytes(secretKey), toUtf8Bytes(valueToDigest));
    }

    private static byte[] encodeString(String s, Charset charset) {
        // A null string gives null rather than an exception.
        return s == null ? null : s.getBytes(charset);
    }

    public static byte[] toUtf8Bytes(String s) {
        return encodeString(s, Charset.forName("UTF-8"));
    }
}
